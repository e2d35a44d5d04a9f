/*
 * Keeps a cursor into a Hub's node tree, addressed by linked Trace paths: fixTrace then conTrace
 * name the connection node, seeTrace narrows the view below it, and curTrace/curNode mark the
 * position of a first/next/last/back walk. accession turns these traces into nodes lazily and
 * keeps them until the hub's state moves or update() drops them, so the reading and writing
 * methods start there. con and uncon push and pop the connection and view on two stacks and must
 * be called in pairs, as the recursive walks do. Writing methods refuse a non-modifiable hub and
 * then call noteSet or noteConClear, while many overloads fill in defaults and hand the work to
 * Domain.
 */
package sav.z;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;
import java.util.Vector;

import sav.exception.NonRecognizableConnectException;
import sav.outfit.Chain;
import sav.outfit.DataList;
import sav.outfit.Long1;

/**
 * Each instance adds one to hub.observation when it is built or cloned, and finalize takes one
 * away. A clone shares the hub and cached nodes but gets its own fixTrace, conTrace and route
 * stacks.
 */
class Association implements Cloneable, Observer {
    Hub hub;
    /**
     * fixNode is reached from hub.node by fixTrace, conNode from fixNode by conTrace, and seeNode
     * from conNode by seeTrace. All three are caches: accession fills them, while update, con,
     * uncon and the clear paths drop them.
     */
    Node fixNode;
    Node conNode;
    Node seeNode;
    /**
     * Node at the walk position, or null; getNext and getBack look it up again from curTrace when
     * it is null.
     */
    Node curNode;
    /**
     * Each trace begins with a head element whose link next starts the path; getConList and fix
     * both read the steps from next onward.
     */
    Trace fixTrace = new Trace();
    Trace conTrace = new Trace();
    Trace seeTrace = new Trace();
    Trace curTrace;
    /**
     * Last element of fixTrace, where fix() links the connection steps on.
     */
    Trace fixTraceEnd = fixTrace;
    /**
     * Last element of conTrace; con appends after it and pushes its old value on conRoute, so
     * uncon can cut the path back to that point.
     */
    Trace conTraceEnd = conTrace;
    /**
     * Kept in step with seeRoute: every con pushes the previous conTraceEnd and seeTrace, every
     * uncon pops both.
     */
    Stack conRoute = new Stack ();
    Stack seeRoute = new Stack ();
    /**
     * Hub state that the last failed or full resolve used; -1 never equals it, so the next
     * accession resolves again.
     */
    long state = -1;
    /**
     * Default category 56, restored by setCategory() with no argument.
     */
    int category = 56;
    /**
     * Starts at 64; getSense0 tests its 0x40 bit and getSense1 reads its low six bits.
     */
    int sense = 64;
    /**
     * Resolution passed with the category to node filters such as hasCriterion and nextNode.
     */
    int resolution = 0;
    boolean complete = false;
    /**
     * Counts lookups and writes since the last store; when it reaches PN.HIT_MAX the hub is stored
     * and the count set back to 0.
     */
    int hitCount;
    boolean acontext;

    /**
     * Works on a new Hub made with no arguments and counts itself in hub.observation, the count
     * that finalize decrements.
     */
    Association () {
        hub = new Hub ();
        ++hub.observation;
    }

    /**
     * Opens the file for writing by default.
     */
    Association (String path) throws IOException {
        this (path, true);
    }

    Association (String path, boolean modify) throws IOException {
        // Backslashes become slashes first so that one lastIndexOf finds the split for either
        // separator; "a\b\c" becomes a/b/c, giving directory a/b and name c.
        path = path.replace ('\\', '/');
        int spr = path.lastIndexOf ('/');
        String drname;
        String fname;
        if (spr >= 0) {
            drname = path.substring (0, spr);
            fname = path.substring (spr+1);
        }
        else {
            // With no slash at all the name is used alone, as equip then skips the directory part.
            drname = null;
            fname = path;
        }
        equip (drname, fname, modify);
    }

    Association (String dir, String path) throws IOException {
        equip (dir, path, true);
    }

    Association (String dir, String path, boolean modify) throws IOException {
        equip (dir, path, modify);
    }

    void equip (String dir, String path, boolean modify) throws IOException {
        // A name with no dot anywhere gets ".ass" appended: "notes" becomes notes.ass, while a dot
        // in a directory part, as in "x.d/notes", keeps the name unchanged.
        if (path.indexOf ('.') < 0) path = path + ".ass";
        String face;
        if (dir == null) face = path;
        else face = dir + "/" + path;
        hub = new Hub (face, modify);
        hub.observation++;
    }

    /**
     * Shares an existing hub instead of opening a file; the count still goes up so finalize stays
     * balanced.
     */
    Association (Hub hub0) {
        hub = hub0;
        hub.observation++;
    }

    Association (File file) throws IOException {
        this (file, true);
    }

    Association (File file, boolean modify) throws IOException {
        // Uses the File's path as given, without the ".ass" default that equip adds.
        hub = new Hub (file.getPath(), modify);
        hub.observation++;
    }

    /**
     * Called by the hub as its Observable. Drops every cached node and sets state to -1 so the
     * next accession resolves all traces again; the traces themselves are kept, so the cursor
     * still points at the same path.
     */
    public void update(Observable hub, Object arg) {
        state = -1;
        if (fixNode != null) {
            fixNode = conNode = seeNode = curNode = null;
        }
    }

    /**
     * Resolves fixNode, conNode and seeNode in that order, each from the one before, and is true
     * only when seeNode exists and deploy() on it is non-zero. Once seeNode is cached the other
     * steps are skipped. Without it, a hub state equal to the one last tried returns false at
     * once, so a failed lookup is not repeated until the hub changes or state is set to -1.
     */
    boolean accession() throws IOException {
        if (seeNode != null) {
            if (seeNode.deploy() == 0) return false;
            return true;
        }

        if (state == hub.state) return false;
        state = hub.state;
        if (fixNode == null) {
            fixNode = hub.node.getTrace(fixTrace);
            if (fixNode == null) return false;
            // The cursor registers with the hub as an observer only once it holds a fixNode, so
            // update() reaches it from then on.
            hub.addObserver(this);
        }
        if (conNode == null) {
            conNode = fixNode.getTrace(conTrace);
            if (conNode == null) return false;
            // A zero from deploy fails the call but leaves conNode cached for the next try.
            if (conNode.deploy() == 0) return false;
        }

        if (seeNode == null) {
            seeNode = conNode.getTrace(seeTrace);
            if (seeNode == null) return false;
            if (seeNode.deploy() == 0) return false;
        }
        return true;
    }


    /**
     * Prepares for a write: when accession finds the view it returns, otherwise missing fixNode
     * and conNode are created with setTrace. seeNode is filled only for an empty view, where it is
     * conNode itself; with a view the writers create their own node below conNode.
     */
    void accessSet() throws IOException {
        if (accession()  &&  seeNode != null) return;
        if (fixNode == null) {
            fixNode = hub.node.setTrace(fixTrace);
        }
        if (conNode == null) {
            conNode = fixNode.setTrace(conTrace);
        }

        if (seeTrace.next == null) {
            seeNode = conNode;
        }
    }


    void setCategory(int category0) {
        category = category0;
    }


    void setCategory() {
        category = 56;
    }


    int getCategory() {
        return category;
    }


    int getSense() {
        return sense;
    }


    void setSense(int sense0) {
        sense = sense0;
    }


    /**
     * Low six bits: sense 64 gives 0, sense 120 gives 56.
     */
    int getSense1() {
        return sense & 0x3f;
    }


    /**
     * Returns 64 when the 0x40 bit is set, else 0.
     */
    int getSense0() {
        return sense & 0x40;
    }


    void setSense0() {
        sense |= 0x40;
    }


    /**
     * ORs 0x38 into the low bits: from 64 the result is 120, for which getSense1 gives 56.
     */
    void setSense1() {
        sense |= 0x38;
    }


    void setSense(int category0, int sense0) {
        category = category0;
        sense = sense0;
    }


    void setSense() {
        sense = 64;
    }


    void setComplete(boolean yes) {
        complete = yes;
    }


    boolean isComplete() {
        return complete;
    }


    boolean hasNotation() throws IOException {
        return hasNotation (category);
    }


    /**
     * All three tests must pass. A view whose first mark exceeds the category fails before any
     * lookup; then the cursor must resolve and conNode must hold a notation of that category.
     */
    boolean hasNotation(int category) throws IOException {
        if (
        (seeTrace.next != null  &&  seeTrace.next.mark > category) ||
        !accession()  ||
        !conNode.hasNotation(category)) return false;
        return true;
    }


    boolean has() throws IOException {
        return accession();
    }


    /**
     * True when the view is empty or starts with exactly this mark, the cursor resolves, and
     * conNode holds the mark.
     */
    boolean has(int mark) throws IOException {
        if (
        (seeTrace.next != null  &&  seeTrace.next.mark != mark) ||
        !accession()  ||
        !conNode.hasMark(mark)) return false;
        return true;
    }

    boolean has(String denot) throws IOException {
        return has(new Concept(denot));
    }

    boolean has(String denot, int category) throws IOException {
        return has(new Concept(denot), category);
    }

    boolean has(Concept that) throws IOException {
        return has(that, category);
    }

    /**
     * Runs a full lookup through get, so curTrace and curNode move as a side effect.
     */
    boolean has(Concept that, int category) throws IOException {
        if (get(that, category) == null) return false;
        return true;
    }


    boolean has(Association that) throws IOException {
        // Uses this cursor's own sense together with the other cursor's category, sense and
        // resolution; Domain does the matching.
        return has (that, that.category, sense, that.sense, that.resolution);
    }

    boolean has(Association that, int category0) throws IOException {
        return has (that, category0, sense, that.sense, that.resolution);
    }

    boolean has(Association that, int category0, int sense0, int sense1) throws IOException {
        return new Domain (this, that).has (category0, sense0, sense1, that.resolution);
    }

    boolean has(Association that, int category0, int sense0, int sense1, int resolution0) throws IOException {
        return new Domain (this, that).has (category0, sense0, sense1, resolution0);
    }


    boolean hasConcept() throws IOException {
        // Only answers for an empty view; any view returns false without a lookup.
        if (seeTrace.next == null  &&  accession()  &&  conNode.hasConcept()) return true;
        return false;
    }


    boolean hasConcept(int categoryMax) throws IOException {
        if (seeTrace.next == null  &&  accession()  &&  conNode.hasConcept(categoryMax)) return true;
        return false;
    }


    /**
     * Copies the current view into a fresh Association with its own new Hub, keeping this cursor's
     * category and resolution but sense 64, and carries over the complete flag.
     */
    Association get() throws IOException {
        Association result = new Association();
        result.set (this, category, 64, resolution);
        result.setComplete (isComplete());
        return result;
    }


    Concept get(String denot) throws IOException {
        return get (new Concept(denot));
    }


    Concept get(String denot, int category0) throws IOException {
        return get (new Concept(denot), category0);
    }


    Concept get(Concept that) throws IOException {
        return get (that, category);
    }


    Concept get(Concept that, int category0) throws IOException {
        if (!accession()) return null;
        // The identifier is cloned so that padding numbers does not change the caller's concept;
        // curTrace keeps the clone even when the lookup fails, which lets get(that, next) carry on
        // with getNext from that position.
        curTrace = (Trace)that.identifier.clone();
        if (that.isNumber()) {
            // pad the number trace up to the degree of the current node
            int degreeMax = conNode.getDegree();
            int degree = conNode.getTraceDegree(curTrace.next);
            // Each padding step goes right after the first number step, shifting the rest along.
            // With degree 2 and degreeMax 4, two zero steps are inserted there.
            for (; degree<degreeMax; degree++) {
                Trace step = new Trace (0);
                step.next = curTrace.next.next;
                curTrace.next.next = step;
            }
        }
        // Cleared first so a miss leaves no stale node for getNext to move from.
        curNode = null;
        Trace stemConcDenot = new Trace();
        Trace stemCurConcDenot = new Trace();
        // The lookup runs only when seeTrace matches the concept's trace with nothing of seeTrace
        // left over, that is, when the concept lies inside the view.
        if (
        seeTrace.equals (curTrace, stemConcDenot, stemCurConcDenot)  &&
        stemConcDenot.next == null) {
            curNode = conNode.getTrace (curTrace, category0);
            // A node that fails the category and this cursor's resolution counts as not found.
            if (curNode != null  &&  !curNode.hasCriterion (category0, resolution)) curNode = null;
            if (curNode == null) return null;
            // Every successful lookup counts toward PN.HIT_MAX; store() then writes the hub and
            // zeroes the count.
            if (++hitCount >= PN.HIT_MAX) store();
            // The concept is handed back without the padding, as the caller gave it.
            return new Concept (that.identifier);
        }
        return null;
    }


    Association get(Association that) throws IOException {
        // Passes this cursor's sense and resolution first and the other cursor's second, in the
        // order Domain.get takes them.
        return get (that, that.category, sense, that.sense, resolution, that.resolution);
    }

    Association get(Association that, int category0, int sense0, int sense1, int resolution0, int resolution1) throws IOException {
        return new Domain (this, that).get (category0, sense0, sense1, resolution0, resolution1);
    }


    boolean setConcept() throws IOException {
        // Writers all begin with this check and throw SecurityException on a hub opened without
        // modify.
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        accessSet();
        // noteSet runs only when the node reports a change, so repeating the call leaves state
        // alone.
        if (conNode.setConcept()) {
            noteSet();
            return true;
        }
        return false;
    }


    boolean clearConcept() throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        // Unlike setConcept, nothing is created; an unresolved cursor simply returns false.
        if (accession()  &&  conNode.clearConcept()) {
            noteConClear();
            return true;
        }
        return false;
    }


    void noteSet() {
        // Raises state by one only when hub.setUp() is true; state is the value accession compares
        // with hub.state.
        if (hub.setUp()) ++state;
    }


    Association set(String denot) throws IOException {
        return set (new Concept(denot));
    }


    Association set(Concept that) throws IOException {
        // A null concept leaves the file and cursor unchanged.
        if (that == null) return this;
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        accessSet();

        // The concept's trace is placed below conNode, not below seeNode, so it is read as a full
        // path from the connection.
        Node node = conNode.setTrace (that.identifier);
        if (node.setConcept()) {
            noteSet();
        }
        // Counts toward the store threshold even when the concept was already set.
        if (++hitCount >= PN.HIT_MAX) store();
        return this;
    }

    Association set(Association that) throws IOException {
        // These overloads take missing values from that; set uses that's own category, sense and
        // resolution.
        return set (that, that.category, that.sense, that.resolution);
    }

    Association set(Association that, int category) throws IOException {
        return set (that, category, that.sense, that.resolution);
    }


    Association set(Association that, int category0, int sense0) throws IOException {
        return set (that, category0, sense0, that.resolution);
    }


    Association set(Association that, int category0, int sense0, int resolution0) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        // A source that does not resolve copies nothing. depends then decides: 0 means both name
        // the same connection in the same file, so nothing is done; a positive result makes a
        // get() copy of that the source; -1 uses that directly.
        if (!that.has()) return this;
        int d = depends(that);
        if (d == 0) return this;
        if (d > 0) that = that.get();
        accessSet();

        Node node;
        // The target is conNode for an empty view in that, otherwise the node at that.seeTrace,
        // created below conNode if needed.
        if (that.seeTrace.next == null) node = conNode;
        else node = conNode.setTrace (that.seeTrace);
        if (node.set (that.seeNode, category0, sense0, resolution0)) {
            noteSet();
        }
        return this;
    }


    /**
     * Compares two cursors' full paths within one file. Different hubs count as one file only when
     * both absolute paths are non-empty and equal, else -1. Each fixTrace plus conTrace is joined
     * into one normalised trace and equals returns the leftover tails: -1 when it fails, 0 when
     * the tail links are the same (both empty), 1 when that has a remainder, 2 when only this has
     * one. With this at a,b and that at a,b,c the result is 1.
     */
    int depends(Association that) {
        if (hub != that.hub) {
            String path0 = this.getAbsolutePath();
            String path1 = that.getAbsolutePath();
            if (path0.length() == 0  ||  path1.length() == 0) return -1;
            else if (!path0.equals (path1)) return -1;
        }
        Trace conThisDom = new Trace();
        Trace conThatDom = new Trace();
        conThisDom.insert (this.fixTrace).insert (this.conTrace);
        conThatDom.insert (that.fixTrace).insert (that.conTrace);
        Concept.normal (conThisDom);
        Concept.normal (conThatDom);

        Trace tail0 = new Trace();
        Trace tail1 = new Trace();
        if (conThisDom.equals (conThatDom, tail0, tail1) == false) return -1;
        if (tail0.next == tail1.next) return 0;
        if (tail1.next != null) return 1;
        return 2;
    }


    Association clear(Association that) throws IOException {
        return clear (that, that.category, that.sense, that.resolution);
    }


    /**
     * Removal goes through Domain, which works with both cursors.
     */
    Association clear(Association that, int category0, int sense0, int resolution0) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        Domain thisDom = new Domain (this, that);
        thisDom.clear (category0, sense0, resolution0);
        return this;
    }


    Association clear(String denot) throws IOException {
        return clear (new Concept(denot));
    }


    Association clear(Concept that) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        if (accession()) {
            // Looks the concept up with category 56; the trace is removed from conNode only after
            // its node's count drops to 0.
            Node node = conNode.getTrace (that.identifier, 56);
            if (node != null  &&  node.clearConcept()) {
                if (node.count == 0) conNode.clearTrace (that.identifier);
                noteConClear();
            }
        }
        return this;
    }


    /**
     * Kept as a second name for noteConClear.
     */
    void noteClear() throws IOException {
        noteConClear();
    }


    /**
     * After a removal, frees the ancestors of conNode and drops caches whose count reached 0:
     * conNode and seeNode together, and fixNode too when it is empty; with a live conNode only
     * seeNode is dropped, and only for a non-empty view. hub.reset() runs when more than one
     * observer is registered.
     */
    void noteConClear() throws IOException {
        conNode.freeAncestors();
        curNode = null;
        if (conNode.count == 0) {
            conNode = seeNode = null;
            if (fixNode.count == 0) {
                fixNode = null;
            }
        }
        else if (seeTrace.next != null) {
            if (seeNode.count == 0) seeNode = null;
        }
        if (hub.countObservers() > 1) {
            hub.reset();
        }
    }


    /**
     * Moves the connection steps onto the end of the fixed path, so the current connection becomes
     * the new base: conTrace is emptied, fixNode takes conNode, and both route stacks restart, so
     * earlier con steps can no longer be undone with uncon. An empty conTrace makes this a no-op.
     */
    void fix() {
        if (conTraceEnd == conTrace) return;
        fixTraceEnd.next = conTrace.next;
        fixTraceEnd = conTraceEnd;
        conTrace.next = null;
        conTraceEnd = conTrace;
        fixNode = conNode;
        conRoute = new Stack ();
        seeRoute = new Stack ();
    }


    /**
     * Empties the connection path and the view and drops every cached node except fixNode;
     * fixTrace is kept and state -1 forces a fresh resolve.
     */
    void regain() {
        conRoute = new Stack ();
        seeRoute = new Stack ();
        state = -1;
        conTrace.next = null;
        conTraceEnd = conTrace;
        conNode = null;
        seeTrace = new Trace();
        seeNode = null;
        curTrace = null;
        curNode = null;
    }


    /**
     * Steps into the current walk position: curTrace is appended to the connection path and
     * conNode becomes curNode directly, so state is not reset. Needs a prior get, getFirst or
     * similar that set curTrace; without one the cursor is returned unchanged and nothing is
     * pushed, so an uncon after it pops an earlier step.
     */
    Association con() {
        if (curTrace == null) return this;
        Trace stemSeeConDenot = new Trace();
        Trace stemCurConDenot = new Trace();

        conRoute.push (conTraceEnd);
        seeRoute.push (seeTrace);
        conTraceEnd = conTraceEnd.insert (curTrace);
        conNode = curNode;

        // When the view reaches past curTrace, the part left over becomes the new view; otherwise
        // the view is empty and its node is the new conNode.
        if (
        seeTrace.equals (curTrace, stemSeeConDenot, stemCurConDenot) &&
        stemSeeConDenot.next != null) {
            seeTrace = new Trace();
            seeTrace.next = stemSeeConDenot.next;
            Concept.normal (seeTrace);
        }
        else {
            seeTrace = new Trace (0);
            seeNode = conNode;
        }
        curTrace = null;
        curNode = null;
        return this;
    }


    Association con(Concept that) {
        // A null concept connects with an empty trace, which only pushes a route step so that a
        // later uncon still pairs with it.
        if (that == null) return con (new Trace (0));
        // The same trace object as curTrace means the concept came from the walk, so con() can
        // reuse curNode instead of a new lookup.
        if (that.identifier == curTrace) return con();
        return con (that.identifier);
    }


    /**
     * Appends a single connector step. The view keeps its tail only when connect is at most 56 and
     * equals the view's first mark: view 56,x with con(56) leaves view x, any other case an empty
     * view. All cached nodes are dropped and state is -1, so the next accession walks the new
     * path.
     */
    Association con(int connect) {
        testConnect(connect);

        Trace stemSeeConDenot = new Trace();

        conRoute.push (conTraceEnd);
        seeRoute.push (seeTrace);

        conTraceEnd.next = new Trace (connect);
        conTraceEnd = conTraceEnd.next;

        if (connect <= 56  &&  seeTrace.next != null  &&  seeTrace.next.mark == connect) {
            stemSeeConDenot.next = seeTrace.next.next;
            seeTrace = new Trace();
            seeTrace.next = stemSeeConDenot.next;
            Concept.normal (seeTrace);
        }
        else {
            seeTrace = new Trace (0);
        }

        conNode = null;
        seeNode = null;
        state = -1;
        curTrace = null;
        curNode = null;
        return this;
    }


    /**
     * Appends a whole trace to the connection path. An empty trace still pushes a route step but
     * leaves nodes and view alone; otherwise the view keeps only what reaches past the trace and
     * the caches are dropped.
     */
    Association con(Trace that) {
        Trace stemSeeThat = new Trace();
        Trace stemThat = new Trace();
        conRoute.push (conTraceEnd);
        seeRoute.push (seeTrace);
        conTraceEnd = conTraceEnd.insert (that);
        curTrace = null;
        curNode = null;

        if (that.next == null) return this;

        if (
        seeTrace.equals (that, stemSeeThat, stemThat) &&
        stemSeeThat.next != null) {
            seeTrace = new Trace();
            seeTrace.next = stemSeeThat.next;
            Concept.normal (seeTrace);
        }
        else {
            seeTrace = new Trace (0);
        }
        conNode = null;
        seeNode = null;
        state = -1;
        return this;
    }


    Association con(String denot) {
        return con (new Concept(denot));
    }


    /**
     * Undoes the last con. An empty stack leaves the cursor as it is. When the removed steps form
     * a concept (no steps, or a first mark of 56 or less), they become the walk position again,
     * with the old conNode as curNode, so a getNext after con()/uncon() continues after that
     * element.
     */
    Association uncon() {
        if (conRoute.empty()) return this;
        conTraceEnd = (Trace)conRoute.pop();
        if (conTraceEnd.next == null  ||  conTraceEnd.next.mark <= 56) {
            curTrace = new Trace();
            // curTrace takes over the removed steps, so this must happen before the link is cut
            // below.
            curTrace.next = conTraceEnd.next;
            curNode = conNode;
        }
        else {
            curTrace = null;
            curNode = null;
        }
        conTraceEnd.next = null;
        conNode = null;
        seeTrace = (Trace)seeRoute.pop();
        seeNode = null;
        state = -1;
        return this;
    }


    /**
     * Splits conTrace into Concept and Connector entries: marks above 56 are connectors and runs
     * of other marks form concepts. Marks 34,5,57,36 give Concept(34,5), Connector(57),
     * Concept(36). A final Concept is always added, empty when the path ends with a connector;
     * fixTrace is not included.
     */
    DataList getConList() {
        DataList bag = new DataList();
        Trace trace;
        Trace denotStep = conTrace;
        trace = new Trace();
        Trace traceStep = trace;
        while (denotStep.next != null) {
            denotStep = denotStep.next;
            if (denotStep.mark > 56) {
                bag.add (new Concept (trace, true));
                bag.add (new Connector (denotStep.mark));
                trace = new Trace();
                traceStep = trace;
            }
            else {
                traceStep.next = new Trace (denotStep.mark);
                traceStep = traceStep.next;
            }
        }
        bag.add (new Concept (trace, true));
        return bag;
    }


    /**
     * Replays such a list one con per entry, so as many uncon calls are needed to return.
     */
    Association con(DataList bag) {
        for (Object data=bag.getFirst(); data!=null; data=bag.getNext()) {
            if (data instanceof Concept) con ((Concept)data);
            else con (((Connector)data).code());
        }
        return this;
    }


    Trace getConTrace() {
        return conTrace;
    }


    Concept getCon() {
        return new Concept (conTrace);
    }


    /**
     * Resets the view to conNode itself.
     */
    Association see() {
        seeTrace = new Trace();
        seeNode = conNode;
        state = -1;
        curNode = null;
        return this;
    }


    Association see(Concept that) {
        if (that == null) return this;
        // The concept's trace object is used as the view directly, not a copy.
        seeTrace = that.identifier;
        seeNode = null;
        state = -1;
        curNode = null;
        return this;
    }


    /**
     * Zero means no view; other values must lie between 31 and 45 and give a one-step view.
     */
    Association see(int notation) {
        if (notation == 0) return see();
        testNotation (notation);
        seeTrace = new Trace();
        seeTrace.next = new Trace (notation);
        Concept.normal (seeTrace);
        seeNode = null;
        state = -1;
        curNode = null;
        return this;
    }


    Association see(String denot) {
        return see (new Concept(denot));
    }


    Concept defSee() {
        return new Concept (seeTrace);
    }


    Association clear() throws IOException {
        // Clears the mark on the view node, not only on conNode, then refreshes the caches.
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        if (accession()) {
            seeNode.clearMark();
            noteSeeClear();
        }
        // The hit count restarts only when the connection is the fixed base, as after regain or
        // fix.
        if (conNode == fixNode) hitCount = 0;
        return this;
    }


    /**
     * Same cache refresh as noteConClear, but led by seeNode: its ancestors are freed, and it is
     * dropped only for a non-empty view with count 0.
     */
    void noteSeeClear() throws IOException {
        curNode = null;
        seeNode.freeAncestors();
        if (seeTrace.next != null  &&  seeNode.count == 0) seeNode = null;
        if (conNode.count == 0) {
            conNode = null;
            if (fixNode.count == 0) {
                fixNode = null;
            }
        }
        if (hub.countObservers() > 1) {
            hub.reset();
        }
    }


    Concept getCurrent() {
        if (curTrace != null) return new Concept (curTrace);
        return null;
    }


    Concept getFirst() throws IOException {
        return getFirst (category, resolution);
    }


    Concept getFirst(int category0) throws IOException {
        return getFirst (category0, resolution);
    }


    /**
     * Starts a walk at the view: seeNode itself when it meets category0 and resolution0, else the
     * next matching node after it. curTrace is curNode's trace relative to conNode, and the
     * returned concept wraps that trace.
     */
    Concept getFirst(int category0, int resolution0) throws IOException {
        curTrace = null;
        curNode = null;
        if (accession()) {
            if (seeNode.hasCriterion (category0, resolution0)) {
                curNode = seeNode;
            }
            else {
                curNode = seeNode.nextNode (category0, resolution0, seeNode);
            }
            if (curNode != null) {
                curTrace = curNode.defTrace (conNode);
            }
        }
        if (curNode == null) return null;
        if (++hitCount >= PN.HIT_MAX) store();
        return new Concept (curTrace, true);
    }


    Concept get(Concept that, boolean next) throws IOException {
        return get (that, category, next);
    }


    Concept get(Concept that, int category0, boolean next) throws IOException {
        Concept concept = get (that, category0);
        // On a miss get has already set curTrace to the asked-for trace, so getNext moves on from
        // where the concept would be.
        if (concept == null  &&  next == true) {
            concept = getNext(category0);
        }
        return concept;
    }


    Concept getNext() throws IOException {
        return getNext (category, resolution);
    }


    Concept getNext(int category0) throws IOException {
        return getNext (category0, resolution);
    }


    /**
     * Continues from curTrace. A curTrace outside the view ends the walk. A dropped curNode, as
     * after uncon or a miss, is looked up again by trace; if it still has no node but reaches past
     * the view, getNextNode finds the following node from that remainder. Otherwise the node is
     * deployed and nextNode moves on within seeNode.
     */
    Concept getNext(int category0, int resolution0) throws IOException {
        if (curTrace == null) return null;

        Trace stemSeeConDenot = new Trace();
        Trace stemCurDenot = new Trace();
        if (
        !seeTrace.equals (curTrace, stemSeeConDenot, stemCurDenot)  ||
        stemSeeConDenot.next != null) {
            curTrace = null;
            curNode = null;
            return null;
        }

        if (accession()) {
            if (curNode == null) {
                curNode = conNode.getTrace (curTrace, category0);
            }
            if (curNode == null) {
                if (stemCurDenot.next != null) {
                    curNode = seeNode.getNextNode (category0, resolution0, seeNode, stemCurDenot);
                }
            }
            else {
                curNode.deploy();
                curNode = curNode.nextNode (category0, resolution0, seeNode);
            }
            if (curNode != null) {
                curTrace = curNode.defTrace (conNode);
            }
        }

        // A finished walk clears curTrace as well, so later getNext calls return null at once.
        if (curNode == null) {
            curTrace = null;
            return null;
        }
        if (++hitCount >= PN.HIT_MAX) store();
        return new Concept (curTrace, true);
    }


    Concept getLast() throws IOException {
        return getLast (category);
    }


    /**
     * Takes lastNode on seeNode; unlike getFirst it ignores resolution and does not test seeNode
     * itself.
     */
    Concept getLast(int category0) throws IOException {
        curTrace = null;
        curNode = null;

        if (accession()) {
            curNode = seeNode.lastNode (category0);
            if (curNode != null) {
                curTrace = curNode.defTrace (conNode);
            }
        }
        if (curNode == null) return null;
        if (++hitCount >= PN.HIT_MAX) store();
        return new Concept (curTrace, true);
    }


    Concept getBack() throws IOException {
        return getBack (category, resolution);
    }


    Concept getBack(int category0) throws IOException {
        return getBack (category0, resolution);
    }


    /**
     * Mirror of getNext, moving backward with getBackNode and backNode.
     */
    Concept getBack(int category0, int resolution0) throws IOException {
        if (curTrace == null) return null;

        Trace stemSeeConDenot = new Trace();
        Trace stemCurDenot = new Trace();
        if (
        !seeTrace.equals (curTrace, stemSeeConDenot, stemCurDenot)  ||
        stemSeeConDenot.next != null) {
            curTrace = null;
            curNode = null;
            return null;
        }

        if (accession()) {
            if (curNode == null) {
                curNode = conNode.getTrace (curTrace, category0);
            }
            if (curNode == null) {
                if (stemCurDenot.next != null) {
                    curNode = seeNode.getBackNode (category0, resolution0, seeNode, stemCurDenot);
                }
            }
            else {
                curNode.deploy();
                curNode = curNode.backNode (category0, resolution0, seeNode);
            }
            if (curNode != null) {
                curTrace = curNode.defTrace (conNode);
            }
        }

        if (curNode == null) {
            curTrace = null;
            return null;
        }
        if (++hitCount >= PN.HIT_MAX) store();
        return new Concept (curTrace, true);
    }


    void store() throws IOException {
        hub.store();
        hitCount = 0;
    }


    /**
     * Accepts every value up to 60, negative ones included; larger values throw.
     */
    static void testConnect(int connect) {
        if (connect <= 60) return;
        throw new NonRecognizableConnectException ("connect > PN.CONNECTION (See Sav.PN)");
    }


    void open() throws IOException {
        hub.open();
    }


    void open(boolean modify) throws IOException {
        hub.open (modify);
    }


    void close() throws IOException {
        hub.close();
    }


    void restore() throws IOException {
        hub.restore();
    }


    boolean delete() throws IOException {
        hitCount = 0;
        return hub.delete();
    }


    /**
     * Only resets the hub; the cursor's own traces are untouched.
     */
    void unclone() {
        hub.reset();
    }


    /**
     * Decrements hub.observation; when the last holder goes, a hub whose path is empty or starts
     * with '$' is deleted and any other is closed.
     */
    protected void finalize() throws IOException {
        if (--hub.observation == 0) {
            if (getPath().length() == 0  ||  getPath().charAt(0) == '$') {
                hub.delete();
            }
            else {
                hub.close();
            }
        }
    }


    /**
     * The shallow copy shares the hub and cached nodes, then gets its own fixTrace and conTrace
     * built with insert, with end pointers on the copies, so con on one does not lengthen the
     * other. The copy is registered as an observer only when it holds a fixNode, and counted in
     * hub.observation for finalize.
     */
    public Object clone() {
        Association clone = null;
        try {
            clone = (Association)super.clone();
        }
        catch (CloneNotSupportedException exception) { exception.printStackTrace(); }
        clone.fixTrace = new Trace();
        clone.fixTraceEnd = clone.fixTrace.insert (fixTrace);
        clone.conTrace = new Trace();
        clone.conTraceEnd = clone.conTrace.insert (conTrace);
        clone.conRoute = (Stack)conRoute.clone();
        clone.seeRoute = (Stack)seeRoute.clone();
        if (clone.fixNode != null) {
            hub.addObserver (clone);
        }
        hub.observation++;
        return clone;
    }


    Hub getHub() {
        return hub;
    }


    void printConNode() {
        try {
            // IOException while resolving is ignored and nothing is printed.
            if (has()) conNode.print();
            else System.out.println ("null");
        }
        catch (IOException exc) {}
    }


    void testNotation(int notation) {
        // Accepts 31 to 45 inclusive; see(0) is handled before this check.
        if (notation > 45 || notation < 31) {
            throw new IndexOutOfBoundsException ("notation = " + notation + " Need: PN.NATURAL, PN.CAPITAL, PN.SIGN, ... (see PN class)");
        }
    }


    Association getConnect(int connect) throws IOException {
        return getConnect (connect, this.category);
    }


    /**
     * Steps through the connector, copies what lies there with get(category0), and steps back, so
     * the cursor ends where it began; a get that throws skips the uncon.
     */
    Association getConnect(int connect, int category0) throws IOException {
        testConnect(connect);
        con(connect);
        Association inner = get (category0);
        uncon();
        return inner;
    }


    Association getConnect(int connect, Association that) throws IOException {
        return getConnect (connect, that, that.category, that.sense, that.resolution);
    }


    Association getConnect(int connect, Association that, int category0) throws IOException {
        return getConnect (connect, that, category0, that.sense, that.resolution);
    }


    Association getConnect(int connect, Association that, int category0, int sense0) throws IOException {
        return getConnect (connect, that, category0, sense0, that.resolution);
    }


    Association getConnect(int connect, Association that, int category0, int sense0, int resolution0) throws IOException {
        testConnect(connect);
        con (connect);
        // Passes this cursor's resolution as the first resolution, while resolution0 is used as
        // the first sense's partner in the overload chain.
        Association inner = get (that, category0, sense0, that.sense, resolution0, that.resolution);
        uncon();
        return inner;
    }


    boolean hasConnect() throws IOException {
        // Only answers for an empty view.
        if (seeTrace.next == null  &&  accession()  &&  conNode.hasConnect()) return true;
        return false;
    }


    boolean hasConnect(int connect) throws IOException {
        testConnect(connect);
        if (seeTrace.next == null  &&  accession()  &&  conNode.hasConnect(connect)) return true;
        return false;
    }


    boolean hasConnect(int connect, Association that) throws IOException {
        return hasConnect (connect, that, that.category, that.sense, that.resolution);
    }


    boolean hasConnect(int connect, Association that, int category0) throws IOException {
        return hasConnect (connect, that, category0, that.sense, that.resolution);
    }


    boolean hasConnect(int connect, Association that, int category0, int sense0) throws IOException {
        return hasConnect (connect, that, category0, sense0, that.resolution);
    }


    boolean hasConnect(int connect, Association that, int category0, int sense0, int resolution0) throws IOException {
        testConnect(connect);
        con(connect);
        // Uses this cursor's own sense as the first sense; sense0 stands for that's sense.
        boolean ret = has (that, category0, this.sense, sense0, resolution0);
        uncon();
        return ret;
    }


    boolean setConnect(int connect, String denot) throws IOException {
        return setConnect (connect, new Concept(denot));
    }


    boolean setConnect(int connect, Concept that) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testConnect(connect);
        accessSet();
        // A concept target gets no node and the fixed values 0, 64 and 0 for category, sense and
        // resolution.
        if (conNode.setConnect (connect, that.identifier, null, 0, 64, 0)) {
            noteSet();
            return true;
        }
        return false;
    }


    boolean setConnect(int connect, Association that) throws IOException {
        return setConnect (connect, that, that.category, that.sense, that.resolution);
    }


    boolean setConnect(int connect, Association that, int category0) throws IOException {
        return setConnect (connect, that, category0, that.sense, that.resolution);
    }


    boolean setConnect(int connect, Association that, int category0, int sense0, int resolution0) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testConnect(connect);
        if (!that.has()) return false;
        // Unlike set(Association, ...), a depends result of 0 also copies that with get() before
        // connecting.
        if (depends(that) >= 0) that = that.get();
        accessSet();
        if (conNode.setConnect (connect, that.seeTrace, that.seeNode, category0, sense0, resolution0)) {
            noteSet();
            return true;
        }
        return false;
    }


    boolean clearConnect() throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        if (accession()  &&  conNode.clearConnect()) {
            noteConClear();
            return true;
        }
        return false;
    }


    boolean clearConnect(int connect) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testConnect(connect);
        if (accession()  &&  conNode.clearConnect (connect)) {
            noteConClear();
            return true;
        }
        return false;
    }


    boolean clearConnect(int connect, String denot) throws IOException {
        return clearConnect (connect, new Concept(denot));
    }


    boolean clearConnect(int connect, Concept that) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testConnect(connect);
        // Matching passes no node and zeros for category, sense and resolution.
        if (accession()  &&  conNode.clearConnect (connect, that.identifier, null, 0, 0, 0)) {
            noteConClear();
            return true;
        }
        return false;
    }


    boolean clearConnect(int connect, Association that) throws IOException {
        return clearConnect (connect, that, that.category, that.sense, that.resolution);
    }


    boolean clearConnect(int connect, Association that, int category0) throws IOException {
        return clearConnect (connect, that, category0, that.sense, that.resolution);
    }


    boolean clearConnect(int connect, Association that, int category0, int sense0) throws IOException {
        return clearConnect (connect, that, category0, sense0, that.resolution);
    }


    boolean clearConnect(int connect, Association that, int category0, int sense0, int resolution0) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testConnect(connect);
        if (!that.has()) return false;
        if (depends(that) >= 0) that = that.get();
        if (accession()  &&  conNode.clearConnect (connect, that.seeTrace, that.seeNode, category0, sense0, resolution0)) {
            noteConClear();
            return true;
        }
        return false;
    }


    /**
     * Finds a node from hub.node by the concept's full trace, ignoring fixTrace, conTrace and the
     * view; curTrace is left as it was. printBlock reads the result.
     */
    void seek(Concept that) throws IOException {
        curNode = null;
        if (hub != null  &&  hub.node != null  &&  that.identifier != null) {
            curNode = hub.node.seekTrace (that.identifier);
        }
    }


    void printBlock(int step, int length) {
        if (curNode == null) return;
        for (int i=0; i<length; i++) {
            // Prints block entries step through step+length-1.
            System.out.print (curNode.block[step+i]);
            System.out.print (" ");
        }
    }


    File getFile() {
        return hub.getFile();
    }


    String getPath() {
        return hub.getPath();
    }


    String getAbsolutePath() {
        return hub.getAbsolutePath();
    }


    boolean isModifiable() {
        return hub.af.modify;
    }


    boolean hasCriterion() throws IOException {
        return hasCriterion (this.category, this.resolution, this.sense);
    }

    boolean hasCriterion(int category) throws IOException {
        return hasCriterion (category, this.resolution, this.sense);
    }

    boolean hasCriterion(int category, int resolution) throws IOException {
        return hasCriterion (category, resolution, this.sense);
    }

    /**
     * Needs a category-45 concept here. Category 45 or resolution -1 then accepts. Otherwise the
     * concept must meet category0; with a connector 56 here only resolution 0 accepts, and without
     * one the 0x40 bit of sense0 decides. Category 56, resolution 1, sense 64 and no connector 56
     * pass on the sense bit.
     */
    boolean hasCriterion(int category0, int resolution0, int sense0) throws IOException {
        if (!hasConcept (45)) return false;
        if (category0 == 45  ||  resolution0 == -1) return true;
        if (!hasConcept (category0)) return false;
        if (hasConnect (56)) {
            if (resolution0 == 0) return true;
            else return false;
        }
        if ((sense0 & 0x40) != 0) return true;
        return false;
    }

    boolean hasCriterion(Association that, int category0, int resolution0, int sense0) throws IOException {
        // Both sides must pass; this side uses its own resolution and sense, the other side the
        // given ones.
        if (this.hasCriterion (category0) && that.hasCriterion (category0, resolution0, sense0)) return true;
        return false;
    }


    void setResolution(int resolution0) {
        resolution = resolution0;
    }


    int getResolution() {
        return resolution;
    }


    Concept getIfOne() throws IOException {
        return getIfOne (category);
    }


    /**
     * Returns the key node that seekKeyNode finds below the view when it meets category0 and this
     * cursor's resolution and has no notation of category0, else null. toString and print drop the
     * brackets when this finds one.
     */
    Concept getIfOne(int category0) throws IOException {
        Trace trace = null;
        if (accession()) {
            Node node = seeNode.seekKeyNode (category0);
            if (node != null  &&  node.hasCriterion (category0, resolution)  &&
            node.hasNotation (category0) == false) {
                trace = node.defTrace (conNode);
            }
        }
        if (trace == null) return null;
        return new Concept (trace, true);
    }


    Concept defClass() throws IOException {
        Trace trace = null;
        if (accession()) {
            Node node = seeNode.seekClassDefnNode();
            if (node != null) {
                trace = node.defTrace (conNode);
            }
        }
        if (trace == null) return null;
        return new Concept (trace, true);
    }


    /**
     * For category 56, a key node without a category-56 concept is replaced by its getVDefn
     * result.
     */
    Concept generalize(int category0) throws IOException {
        Trace trace = null;
        boolean eqDefn = false;
        if (accession()) {
            Node node0 = seeNode.seekKeyNode (category0);
            if (node0 == null) return null;
            trace = node0.defTrace (conNode);
            if (category0 == 56  &&  node0.hasConcept (category0) == false) {
                eqDefn = true;
            }
        }
        if (trace == null) return null;
        Concept concept0 = new Concept (trace, true);
        if (eqDefn) {
            concept0 = concept0.getVDefn();
        }
        return concept0;
    }


    /**
     * Checks each connector code in the type chains and sets commonType to one less than the
     * smallest code seen, starting from 60: codes 57 and 58 leave 56, code 60 alone leaves 59. It
     * also calls has() on each Association entry, so its nodes are resolved and cached.
     */
    void testConnect(DataList conConList) throws IOException {
        conConList.commonType = 60;
        Association ass = (Association)conConList.getFirst();
        for(; conConList.hasCurrent(); ass=(Association)conConList.getNext()) {
            for(Chain data=conConList.getTypes(); data!=null; data=data.next) {
                int connect = data.mark;
                testConnect(connect);
                if (conConList.commonType >= connect) conConList.commonType = connect - 1;
            }
            if (ass != null) {
                ass.has();
            }
        }
    }


    /**
     * Same checks, and an entry that depends on this cursor (same file, overlapping path) is
     * replaced in the list by a get() copy with the same sense, stored at the current type.
     */
    void testDependence(DataList conConList) throws IOException {
        conConList.commonType = 60;
        Association ass = (Association)conConList.getFirst();
        for(; conConList.hasCurrent(); ass=(Association)conConList.getNext()) {
            for(Chain data=conConList.getTypes(); data!=null; data=data.next) {
                int connect = data.mark;
                testConnect(connect);
                if (conConList.commonType >= connect) conConList.commonType = connect - 1;
            }
            if (ass != null) {
                ass.has();
                if (depends (ass) >= 0) {
                    Association clone = ass.get();
                    clone.setSense (ass.getSense());
                    conConList.update (conConList.getType(), clone);
                }
            }
        }
    }


    void testDependence(Association that, DataList conConList) throws IOException {
        conConList.commonType = 60;
        Association ass = (Association)conConList.getFirst();
        for(; conConList.hasCurrent(); ass=(Association)conConList.getNext()) {
            for(Chain data=conConList.getTypes(); data!=null; data=data.next) {
                int connect = data.mark;
                testConnect(connect);
                if (conConList.commonType >= connect) conConList.commonType = connect - 1;
            }
            if (ass != null) {
                ass.has();
                // An entry is copied when it overlaps either this cursor or that.
                if (depends (ass) >= 0  ||  that.depends (ass) >= 0) {
                    Association clone = ass.get();
                    clone.setSense (ass.getSense());
                    conConList.update (conConList.getType(), clone);
                }
            }
        }
    }


    /**
     * Gathers, over every entry and every connector code present here, what lies beyond the
     * connector. The first hit becomes the result and later ones are merged in with set. Entries
     * without an Association take everything behind the connector with category 56, sense 64 and
     * resolution 0; entries with one go through the matching getConnect. Returns an empty
     * Association when this cursor resolves nothing or nothing is found.
     */
    Association getConnect(DataList conConList) throws IOException {
        Association aResult = null;
        if (!this.has()) return new Association();
        testConnect(conConList);

        // virtualTime from Memory.init is handed to Memory.control after each hit together with
        // this cursor and the list.
        Long1 virtualTime = Memory.init();
        Association ass = (Association)conConList.getFirst();
        for(; conConList.hasCurrent(); ass=(Association)conConList.getNext()) {
            for(Chain data=conConList.getTypes(); data!=null; data=data.next) {
                int connect = data.mark;
                if (hasConnect (connect)) {
                    if (aResult == null) {
                        if (ass == null) aResult = getConnect (connect);
                        else aResult = getConnect (connect, ass);
                    }
                    else {
                        if (ass == null) {
                            con (connect);
                            aResult.set (this, 56, 64, 0);
                            uncon();
                        }
                        else {
                            Association ans = getConnect (connect, ass);
                            aResult.set (ans);
                        }
                    }
                    Memory.control (virtualTime, this, conConList);
                }
            }
        }
        if (aResult == null) aResult = new Association();
        return aResult;
    }


    /**
     * One result per entry, stored under that entry's types; an entry with no hit gets an empty
     * Association. When this cursor resolves nothing, createAssList gives one empty Association
     * per entry.
     */
    DataList getConnectList(DataList conConList) throws IOException {
        if (!this.has()) return createAssList (conConList);
        testConnect(conConList);
        DataList resultList = new DataList();

        Long1 virtualTime = Memory.init();
        Association ass = (Association)conConList.getFirst();
        for(; conConList.hasCurrent(); ass=(Association)conConList.getNext()) {
            Association aResult = null;
            for(Chain data=conConList.getTypes(); data!=null; data=data.next) {
                int connect = data.mark;
                if (hasConnect (connect)) {
                    if (aResult == null) {
                        if (ass == null) aResult = getConnect (connect);
                        else aResult = getConnect (connect, ass);
                    }
                    else {
                        if (ass == null) {
                            con (connect);
                            aResult.set (this, 56, 64, 0);
                            uncon();
                        }
                        else {
                            Association ans = getConnect (connect, ass);
                            aResult.set (ans);
                        }
                    }
                }
            }
            if (aResult == null) aResult = new Association();
            resultList.add (conConList.getTypes(), aResult);
            Memory.control (virtualTime, this, conConList);
        }
        return resultList;
    }


    DataList createAssList(DataList conConList) {
        DataList resultList = new DataList();
        conConList.getFirst();
        for(; conConList.hasCurrent(); conConList.getNext()) {
            resultList.add (conConList.getTypes(), new Association());
        }
        return resultList;
    }


    /**
     * True only when every entry has at least one connector code present here and, for an entry
     * with an Association, matched by hasConnect(connect, ass). An empty list gives true.
     */
    boolean hasConnect(DataList conConList) throws IOException {
        if (!this.has()) return false;
        testConnect(conConList);
        Long1 virtualTime = Memory.init();
        Association ass = (Association)conConList.getFirst();
        for(; conConList.hasCurrent(); ass=(Association)conConList.getNext()) {
            Chain data;
            for(data=conConList.getTypes(); data!=null; data=data.next) {
                int connect = data.mark;
                if (hasConnect (connect) == true  &&
                (ass == null  ||  hasConnect (connect, ass) == true)) {
                    break;
                }
            }
            // data is non-null after the loop only through the break, so null means this entry
            // matched no code.
            if (data == null) return false;
            Memory.control (virtualTime, this, ass, conConList);
        }
        return true;
    }


    void setConnect(DataList conConList) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testDependence(conConList);
        Long1 virtualTime = Memory.init();
        Association ass = (Association)conConList.getFirst();
        for(; conConList.hasCurrent(); ass=(Association)conConList.getNext()) {
            for(Chain data=conConList.getTypes(); data!=null; data=data.next) {
                int connect = data.mark;
                // Entries without an Association connect nothing.
                if (ass != null) this.setConnect (connect, ass);
                Memory.control (virtualTime, this, ass, conConList);
            }
        }
    }


    void clearConnect(DataList conConList) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        if (!this.has()) return;
        testDependence(conConList);
        Long1 virtualTime = Memory.init();
        Association ass = (Association)conConList.getFirst();
        for(; conConList.hasCurrent(); ass=(Association)conConList.getNext()) {
            for(Chain data=conConList.getTypes(); data!=null; data=data.next) {
                int connect = data.mark;
                // Without an Association the whole connector is cleared, with one only the
                // matching part.
                if (ass == null) this.clearConnect (connect);
                else this.clearConnect (connect, ass);
                Memory.control (virtualTime, this, ass, conConList);
            }
        }
    }


    /**
     * Copy of the view with the given category and this cursor's sense and resolution.
     */
    Association get(int category0) throws IOException {
        Association ass = new Association();
        ass.set (this, category0, sense, resolution);
        return ass;
    }


    Association get(Association that, int category0) throws IOException {
        return new Domain (this, that).get (category0, sense, that.sense, resolution, that.resolution);
    }


    Association get(Association that, int category0, int sense0) throws IOException {
        // sense0 replaces that's sense; this cursor keeps its own.
        return new Domain (this, that).get (category0, this.sense, sense0, resolution, that.resolution);
    }


    Association get(Association that, int category0, int sense0, int sense1) throws IOException {
        return new Domain (this, that).get (category0, sense0, sense1, resolution, that.resolution);
    }


    Association get(Association that, int category0, int sense0, int sense1, int resolution0) throws IOException {
        return new Domain (this, that).get (category0, sense0, sense1, resolution0, that.resolution);
    }


    Association clear(int category0) throws IOException {
        return clear (category0, resolution);
    }


    Association clear(int category0, int resolution0) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        // Clearing by category alone works on this cursor through a one-sided Domain.
        Domain domain = new Domain (this);
        domain.clear (category0, resolution0);
        return this;
    }


    Association clear(Association that, int category0) throws IOException {
        return clear (that, category0, that.sense, that.resolution);
    }


    Association clear(Association that, int category0, int sense0) throws IOException {
        return clear (that, category0, sense0, that.resolution);
    }


    Association getConnection(DataList conConList) throws IOException {
        return getConnection (category, resolution, conConList);
    }


    Association getConnection(int category0, DataList conConList) throws IOException {
        return getConnection (category0, resolution, conConList);
    }


    /**
     * Reading methods only check the list; writers such as setAConnection run testDependence
     * instead.
     */
    Association getConnection(int category0, int resolution0, DataList conConList) throws IOException {
        testConnect(conConList);
        Domain domain = new Domain (this);
        return domain.getConnection (category0, resolution0, conConList);
    }


    Association getConnection(Association that, DataList conConList) throws IOException {
        return getConnection (that, that.category, that.sense, that.resolution, conConList);
    }


    Association getConnection(Association that, int category0, DataList conConList) throws IOException {
        return getConnection (that, category0, that.sense, that.resolution, conConList);
    }


    Association getConnection(Association that, int category0, int sense0, DataList conConList) throws IOException {
        return getConnection (that, category0, sense0, that.resolution, conConList);
    }


    Association getConnection(Association that, int category0, int sense0, int resolution0, DataList conConList) throws IOException {
        testConnect(conConList);
        Domain domain = new Domain (this, that);
        return domain.getConnection (category0, sense0, resolution0, conConList);
    }


    DataList getConnectionList(DataList conConList) throws IOException {
        return getConnectionList (category, resolution, conConList);
    }


    DataList getConnectionList(int category0, DataList conConList) throws IOException {
        return getConnectionList (category0, resolution, conConList);
    }


    DataList getConnectionList(int category0, int resolution0, DataList conConList) throws IOException {
        testConnect(conConList);
        Domain domain = new Domain (this);
        return domain.getConnectionList (category0, resolution0, conConList);
    }


    DataList getConnectionList(Association that, DataList conConList) throws IOException {
        return getConnectionList (that, that.category, that.sense, that.resolution, conConList);
    }


    DataList getConnectionList(Association that, int category0, DataList conConList) throws IOException {
        return getConnectionList (that, category0, that.sense, that.resolution, conConList);
    }


    DataList getConnectionList(Association that, int category0, int sense0, DataList conConList) throws IOException {
        return getConnectionList (that, category0, sense0, that.resolution, conConList);
    }


    DataList getConnectionList(Association that, int category0, int sense0, int resolution0, DataList conConList) throws IOException {
        testConnect(conConList);
        Domain domain = new Domain (this, that);
        return domain.getConnectionList (category0, sense0, resolution0, conConList);
    }


    boolean hasConnection(DataList conConList) throws IOException {
        return hasConnection (category, resolution, conConList);
    }


    boolean hasConnection(int category0, DataList conConList) throws IOException {
        return hasConnection (category0, resolution, conConList);
    }


    boolean hasConnection(int category0, int resolution0, DataList conConList) throws IOException {
        testConnect(conConList);
        Domain domain = new Domain (this);
        return domain.hasConnection (category0, resolution0, conConList);
    }


    boolean hasConnection(Association that, DataList conConList) throws IOException {
        return hasConnection (that, that.category, that.sense, that.resolution, conConList);
    }


    boolean hasConnection(Association that, int category0, DataList conConList) throws IOException {
        return hasConnection (that, category0, that.sense, that.resolution, conConList);
    }


    boolean hasConnection(Association that, int category0, int sense0, DataList conConList) throws IOException {
        return hasConnection (that, category0, sense0, that.resolution, conConList);
    }


    boolean hasConnection(Association that, int category0, int sense0, int resolution0, DataList conConList) throws IOException {
        testConnect(conConList);
        Domain domain = new Domain (this, that);
        return domain.hasConnection (category0, sense0, resolution0, conConList);
    }


    boolean setAConnection(DataList conConList) throws IOException {
        return setAConnection (category, resolution, conConList);
    }


    boolean setAConnection(int category0, DataList conConList) throws IOException {
        return setAConnection (category0, resolution, conConList);
    }


    boolean setAConnection(int category0, int resolution0, DataList conConList) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testDependence(conConList);
        Domain domain = new Domain (this);
        return domain.setAConnection (category0, resolution0, conConList);
    }


    boolean setAConnection(Association that, DataList conConList) throws IOException {
        return setAConnection (that, that.category, that.sense, that.resolution, conConList);
    }


    boolean setAConnection(Association that, int category0, DataList conConList) throws IOException {
        return setAConnection (that, category0, that.sense, that.resolution, conConList);
    }


    boolean setAConnection(Association that, int category0, int sense0, DataList conConList) throws IOException {
        return setAConnection (that, category0, sense0, that.resolution, conConList);
    }


    boolean setAConnection(Association that, int category0, int sense0, int resolution0, DataList conConList) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testDependence(that, conConList);
        Domain domain = new Domain (this, that);
        return domain.setAConnection (category0, sense0, resolution0, conConList);
    }


    boolean setConnection(Association that, DataList conConList) throws IOException {
        return setConnection (that, that.category, that.sense, that.resolution, conConList);
    }


    boolean setConnection(Association that, int category0, DataList conConList) throws IOException {
        return setConnection (that, category0, that.sense, that.resolution, conConList);
    }


    boolean setConnection(Association that, int category0, int sense0, DataList conConList) throws IOException {
        return setConnection (that, category0, sense0, that.resolution, conConList);
    }


    /**
     * A depends result of 0 means both cursors name the same connection, which setAConnection
     * handles. A positive one copies that with get() first; the node is then chosen as in
     * set(Association, ...).
     */
    boolean setConnection(Association that, int category0, int sense0, int resolution0, DataList conConList) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testDependence(that, conConList);
        if (!that.has()) return false;
        int d = depends(that);
        if (d == 0) return setAConnection (that, category0, sense0, resolution0, conConList);
        if (d > 0) that = that.get();
        accessSet();

        Node node;
        if (that.seeTrace.next == null) node = conNode;
        else node = conNode.setTrace (that.seeTrace);
        if (node.setConnection (that.seeNode, category0, resolution0, conConList) == false) return false;
        noteSet();
        return true;
    }


    boolean clearConnection(DataList conConList) throws IOException {
        return clearConnection (category, resolution, conConList);
    }


    boolean clearConnection(int category0, DataList conConList) throws IOException {
        return clearConnection (category0, resolution, conConList);
    }


    boolean clearConnection(int category0, int resolution0, DataList conConList) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testDependence(conConList);
        Domain domain = new Domain (this);
        return domain.clearConnection (category0, resolution0, conConList);
    }


    boolean clearConnection(Association that, DataList conConList) throws IOException {
        return clearConnection (that, that.category, that.sense, that.resolution, conConList);
    }


    boolean clearConnection(Association that, int category0, DataList conConList) throws IOException {
        return clearConnection (that, category0, that.sense, that.resolution, conConList);
    }


    boolean clearConnection(Association that, int category0, int sense0, DataList conConList) throws IOException {
        return clearConnection (that, category0, sense0, that.resolution, conConList);
    }


    boolean clearConnection(Association that, int category0, int sense0, int resolution0, DataList conConList) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testDependence(that, conConList);
        Domain domain = new Domain (this, that);
        return domain.clearConnection (category0, sense0, resolution0, conConList);
    }


    boolean deleteConnection(Association that, DataList conConList) throws IOException {
        return deleteConnection (that, that.category, that.sense, that.resolution, conConList);
    }


    boolean deleteConnection(Association that, int category0, DataList conConList) throws IOException {
        return deleteConnection (that, category0, that.sense, that.resolution, conConList);
    }


    boolean deleteConnection(Association that, int category0, int sense0, DataList conConList) throws IOException {
        return deleteConnection (that, category0, sense0, that.resolution, conConList);
    }


    boolean deleteConnection(Association that, int category0, int sense0, int resolution0, DataList conConList) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        testDependence(that, conConList);
        Domain domain = new Domain (this, that);
        return domain.deleteConnection (category0, sense0, resolution0, conConList);
    }


    Association getBy(DataList conConList) throws IOException {
        return getBy (category, resolution, conConList);
    }


    Association getBy(int category0, DataList conConList) throws IOException {
        return getBy (category0, resolution, conConList);
    }


    Association getBy(int category0, int resolution0, DataList conConList) throws IOException {
        testConnect(conConList);
        Domain domain = new Domain (this);
        return domain.getBy (category0, resolution0, conConList);
    }


    Association getBy(Association that, DataList conConList) throws IOException {
        return getBy (that, that.category, that.sense, that.resolution, conConList);
    }


    Association getBy(Association that, int category0, DataList conConList) throws IOException {
        return getBy (that, category0, that.sense, that.resolution, conConList);
    }


    Association getBy(Association that, int category0, int sense0, DataList conConList) throws IOException {
        return getBy (that, category0, sense0, that.resolution, conConList);
    }


    Association getBy(Association that, int category0, int sense0, int resolution0, DataList conConList) throws IOException {
        testConnect(conConList);
        Domain domain = new Domain (this, that);
        return domain.getBy (category0, sense0, resolution0, conConList);
    }


    long power() throws IOException {
        return power (category, resolution);
    }


    long power(int category0) throws IOException {
        return power (category0, resolution);
    }


    long power(int category0, int resolution0) throws IOException {
        // The count comes from Domain over this cursor alone.
        Domain domain = new Domain (this);
        return domain.power (category0, resolution0);
    }


    long power(Association that) throws IOException {
        return power (that, that.category, that.sense, that.resolution);
    }


    long power(Association that, int category0) throws IOException {
        return power (that, category0, that.sense, that.resolution);
    }


    long power(Association that, int category0, int sense0) throws IOException {
        return power (that, category0, sense0, that.resolution);
    }


    long power(Association that, int category0, int sense0, int resolution0) throws IOException {
        Domain domain = new Domain (this, that);
        return domain.power (category0, sense0, resolution0);
    }


    boolean extendClass() throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        Domain domain = new Domain (this);
        // extendClass and detailClass both go to Domain.extendClass, differing only in the true or
        // false first argument.
        return domain.extendClass (true);
    }


    boolean extendClass(Association that) throws IOException {
        return extendClass (that, that.category, that.sense);
    }


    boolean extendClass(Association that, int category0) throws IOException {
        return extendClass (that, category0, that.sense);
    }


    boolean extendClass(Association that, int category0, int sense0) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        Domain domain = new Domain (this, that);
        return domain.extendClass (true, category0, sense0);
    }


    boolean detailClass() throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        Domain domain = new Domain (this);
        return domain.extendClass (false);
    }


    boolean detailClass(Association that) throws IOException {
        return detailClass (that, that.category, that.sense);
    }


    boolean detailClass(Association that, int category0) throws IOException {
        return detailClass (that, category0, that.sense);
    }


    boolean detailClass(Association that, int category0, int sense0) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        Domain domain = new Domain (this, that);
        return domain.extendClass (false, category0, sense0);
    }


    // Finds a free numeric concept under the current connection without storing it.
    Concept defineNewConcept() throws IOException {
        // Saves the walk position and view, views marks 34 and takes the last category-45 concept
        // there as a start, or a seed trace 34,-1 when there is none. increase(31) is then applied
        // to the step after the head until conNode has no category-45 node at the trace. When the
        // cursor does not resolve, one increase is made without checking.
        Trace curTrace0 = curTrace;
        Node curNode0 = curNode;
        Trace curConcDenot = seeTrace;
        Node curConcNode = seeNode;
        see (34);
        Concept concept = getLast (45);
        Trace trace1;
        if (concept == null) {
            trace1 = new Trace();
            trace1.next = new Trace (34);
            trace1.next.next = new Trace (-1);
        }
        else {
            trace1 = concept.identifier;
        }
        if (accession()) {
            Node node1;
            do {
                // Each try works on a fresh clone, so the concept returned by getLast is not
                // altered.
                trace1 = (Trace)trace1.clone();
                trace1.next.increase (31);
                node1 = conNode.getTrace (trace1, 45);
            } while (node1 != null);
        }
        else {
            trace1 = (Trace)trace1.clone();
            trace1.next.increase (31);
        }
        // The walk position and view are restored before the result is built; state stays at -1
        // from see(34), so the next accession resolves again.
        curTrace = curTrace0;
        curNode = curNode0;
        seeTrace = curConcDenot;
        seeNode = curConcNode;
        // The result's head copies the view head's mark, and the found trace follows the view's
        // steps.
        Trace trace = new Trace (seeTrace.mark);
        Trace trace0 = trace.insert (seeTrace);
        trace0.insert (trace1);
        concept = new Concept (trace, true);
        return concept;
    }


    // Finds a free numeric concept under the current connection and stores it.
    Concept createNewConcept() throws IOException {
        Trace curTrace0 = curTrace;
        Node curNode0 = curNode;
        Trace curConcDenot = seeTrace;
        Node curConcNode = seeNode;
        see (34);
        Concept concept = getLast (45);
        Trace trace1;
        if (concept == null) {
            trace1 = new Trace();
            trace1.next = new Trace (34);
            trace1.next.next = new Trace (-1);
        }
        else {
            trace1 = concept.identifier;
        }
        // Unlike defineNewConcept, the connection is created if missing and the free trace is
        // stored with setConcept.
        accessSet();
        Node node1;
        do {
            trace1 = (Trace)trace1.clone();
            trace1.next.increase (31);
            node1 = conNode.getTrace (trace1, 45);
        } while (node1 != null);
        node1 = conNode.setTrace (trace1);
        if (node1.setConcept()) {
            noteSet();
        }
        curTrace = curTrace0;
        curNode = curNode0;
        seeTrace = curConcDenot;
        seeNode = curConcNode;
        Trace trace = new Trace (seeTrace.mark);
        Trace trace0 = trace.insert (seeTrace);
        trace0.insert (trace1);
        concept = new Concept (trace, true);
        if (++hitCount >= PN.HIT_MAX) store();
        return concept;
    }


    /**
     * For each category-45 concept in view, except one equal to that when testExistence is set,
     * steps into it and runs appendClassMean1, mirroring each step in classDefn when one is given.
     * Returns true when any call added a connection.
     */
    boolean appendClassMean(Concept that, int sense0, int resolution0, boolean freeOldConcept, boolean testExistence,
            Association classDefn) throws IOException {
        if (!hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        boolean result = false;
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            if (!testExistence  ||  !concept.equals (that)) {
                con();
                if (classDefn != null) classDefn.con (concept);
                result |= appendClassMean1 (that, sense0, resolution0, freeOldConcept, testExistence, classDefn);
                uncon();
                if (classDefn != null) classDefn.uncon();
                Memory.control (virtualTime, this, classDefn);
            }
        }
        return result;
    }


    /**
     * Follows connector 56 chains downward. At a concept with no connector 56, links connector 56
     * to that unless that was found at this level, and clears the concept when freeOldConcept is
     * set or sense0 lacks bit 0x40. Where connector 56 already exists, it also links when
     * resolution0 is -1, or 0 with a concept present, clearing the concept only for
     * freeOldConcept.
     */
    boolean appendClassMean1(Concept that, int sense0, int resolution0, boolean freeOldConcept, boolean testExistence,
            Association classDefn) throws IOException {
        boolean hasClassMean = false;
        boolean result = false;
        Long1 virtualTime = Memory.init();
        if (hasConnect (56)) {
            con (56);
            for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
                if (testExistence  &&  concept.equals (that)) {
                    if (classDefn != null) classDefn.setConcept();
                    hasClassMean = true;
                }
                else {
                    con();
                    // classDefn mirrors the 56 and concept steps and undoes both after the
                    // recursive call, keeping it level with this cursor.
                    if (classDefn != null) classDefn.con (56).con (concept);
                    result |= appendClassMean1 (that, sense0, resolution0, freeOldConcept, testExistence, classDefn);
                    uncon();
                    if (classDefn != null) classDefn.uncon().uncon();
                }
                Memory.control (virtualTime, this, classDefn);
            }
            uncon();
        }
        if (!hasConnect (56)) {
            if (!hasClassMean) {
                setConnect (56, that);
                if (classDefn != null) classDefn.setConcept();
                result |= true;
            }
            if (freeOldConcept  ||  (sense0 & 0x40) == 0) clearConcept();
        }
        else if ((resolution0 == 0  &&  hasConcept())  ||  resolution0 == -1) {
            if (!hasClassMean) {
                setConnect (56, that);
                if (classDefn != null) classDefn.setConcept();
                result |= true;
            }
            if (freeOldConcept) clearConcept();
        }
        return result;
    }


    /**
     * Runs the concept version once per concept of that, each on a fresh copy of this view, and
     * merges every copy into the result.
     */
    Association appendClassMean(Association that, int sense0, int resolution0, boolean freeOldConcept,
            boolean testExistence, Association classDefn) throws IOException {
        Association result = new Association();
        Long1 virtualTime = Memory.init();
        for (Concept concept=that.getFirst(); concept!=null; concept=that.getNext()) {
            Association ass1 = new Association();
            ass1.set (this, 56, 64, 0);
            ass1.appendClassMean (concept, sense0, resolution0, freeOldConcept, testExistence, classDefn);
            result.set (ass1);
            Memory.control (virtualTime, result, this, that);
        }
        return result;
    }


    /**
     * Builds, in a fresh Association, the paths of category-45 concepts linked by connector 56
     * that lead to a concept equal to that, and marks with setConcept each node whose 56 list
     * contains that. A top-level concept equal to that is skipped.
     */
    Association getDefnOf(Concept that) throws IOException {
        Association result = new Association();
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            if (!concept.equals (that)) {
                con();
                if (hasConnect (56)) {
                    result.con (concept);
                    getClassDefnOf1 (that, result);
                    result.uncon();
                }
                uncon();
                Memory.control (virtualTime, this, result);
            }
        }
        return result;
    }


    /**
     * Steps through 56 on entry and back out at the end, so nested calls leave the cursor where
     * they found it.
     */
    void getClassDefnOf1(Concept that, Association result) throws IOException {
        Long1 virtualTime = Memory.init();
        con (56);
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            if (concept.equals (that)) {
                result.setConcept();
            }
            else {
                con();
                if (hasConnect (56)) {
                    result.con (56).con (concept);
                    getClassDefnOf1 (that, result);
                    result.uncon().uncon();
                }
                uncon();
                Memory.control (virtualTime, this, result);
            }
        }
        uncon();
    }


    Association getVDefn() throws IOException {
        Association result = new Association();
        getVDefn (false, result);
        return result;
    }


    Association getVDefn(boolean orValue) throws IOException {
        Association result = new Association();
        getVDefn (orValue, result);
        return result;
    }


    /**
     * For each concept with a connector 56, mirrors the concept in result and descends with
     * getVDefn1; with orValue, a concept without one that meets criterion 56 is copied as it is.
     */
    void getVDefn(boolean orValue, Association result) throws IOException {
        if (!result.hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasConnect (56)) {
                con (56);
                result.con (concept);
                getVDefn1 (result);
                uncon();
                result.uncon();
            }
            else if (orValue  &&  hasCriterion (56)) {
                result.set (concept);
            }
            uncon();
            Memory.control (virtualTime, this, result);
        }
    }


    /**
     * Marks result's current position with setConcept when any concept at this level meets
     * criterion 56; branches with connector 56 are mirrored in result as 56 and concept steps.
     */
    void getVDefn1(Association result) throws IOException {
        boolean isName = false;
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasConnect (56)) {
                result.con (56).con (concept);
                con (56);
                getVDefn1 (result);
                uncon();
                result.uncon().uncon();
            }
            if (hasCriterion (56)) isName = true;
            uncon();
            Memory.control (virtualTime, this, result);
        }
        if (isName) result.setConcept();
    }


    Association getValue() throws IOException {
        Association result = new Association();
        getValue (result);
        return result;
    }


    /**
     * Collects, flat into result, every concept at any depth of the connector-56 tree that meets
     * criterion 56; result is never stepped, so all land at its top.
     */
    void getValue(Association result) throws IOException {
        if (!result.hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasConnect (56)) {
                con (56);
                getValue (result);
                uncon();
            }
            if (hasCriterion (56)) result.set (concept);
            uncon();
            Memory.control (virtualTime, this, result);
        }
    }


    Association getName() throws IOException {
        Association result = new Association();
        getName (true, result);
        return result;
    }


    Association getName(boolean orValue) throws IOException {
        Association result = new Association();
        getName (orValue, result);
        return result;
    }


    void getName(Association result) throws IOException {
        getName (true, result);
    }


    /**
     * One level only: copies concepts that have a connector 56, or meet criterion 56 when orValue
     * is set. getSense1 reads this cursor's sense, so a non-zero low part accepts every concept.
     */
    void getName(boolean orValue, Association result) throws IOException {
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasConnect (56)  ||  getSense1() != 0  ||  (hasCriterion (56)  &&  orValue)) {
                result.set (concept);
            }
            uncon();
            Memory.control (virtualTime, this, result);
        }
    }


    /**
     * Same test as getName, with the rejected concepts collected in unName instead of dropped.
     */
    void getName(boolean orValue, Association result, Association unName) throws IOException {
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (!hasConnect (56)  &&  getSense1() == 0  &&  (!hasCriterion (56)  ||  !orValue)) {
                unName.set (concept);
            }
            else {
                result.set (concept);
            }
            uncon();
            Memory.control (virtualTime, this, result);
        }
    }


    /**
     * For each category-56 concept of that, steps into it here and, where connector 56 exists,
     * merges everything beyond it into result.
     */
    Association getNMean(Association that) throws IOException {
        Association result = new Association();
        Long1 virtualTime = Memory.init();
        for (Concept concept=that.getFirst(56); concept!=null; concept=that.getNext(56)) {
            con (concept);
            if (hasConnect (56)) {
                con (56);
                result.set (this);
                uncon();
            }
            uncon();
            Memory.control (virtualTime, this, result);
        }
        return result;
    }


    Association getNMean() throws IOException {
        Association result = new Association();
        getNMean (false, result);
        return result;
    }


    Association getNMean(boolean orName) throws IOException {
        Association result = new Association();
        getNMean (orName, result);
        return result;
    }


    /**
     * Starts below concepts that have a connector 56; with orName, concepts without one that meet
     * criterion 56 are copied too.
     */
    void getNMean(boolean orName, Association result) throws IOException {
        if (!result.hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasConnect (56)) {
                con (56);
                getNMean1 (result);
                uncon();
            }
            else if (orName  &&  hasCriterion (56)) {
                result.set (concept);
            }
            uncon();
            Memory.control (virtualTime, this, result);
        }
    }


    /**
     * Rebuilds below result the paths through connector 56 as concept and 56 steps, ending with
     * concepts that meet criterion 56 but have no connector 56.
     */
    void getNMean1(Association result) throws IOException {
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasConnect (56)) {
                con (56);
                result.con (concept).con (56);
                getNMean1 (result);
                uncon();
                result.uncon().uncon();
            }
            else if (hasCriterion (56)) {
                result.set (concept);
            }
            uncon();
            Memory.control (virtualTime, this, result);
        }
    }


    Association getNMean(int level) throws IOException {
        Association result = new Association();
        getNMean (level, false, result);
        return result;
    }


    Association getNMean(int level, boolean orName) throws IOException {
        Association result = new Association();
        getNMean (level, orName, result);
        return result;
    }


    /**
     * Level 1 is getNMean(orName, result); each higher level descends one connector 56 first. A
     * level of 0 or below never reaches 1, so it descends until the chains end.
     */
    void getNMean(int level, boolean orName, Association result) throws IOException {
        if (!result.hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        if (level == 1) {
            getNMean (orName, result);
            return;
        }
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasConnect (56)) {
                con (56);
                getNMean (level - 1, orName, result);
                uncon();
            }
            else if (orName  &&  hasCriterion (56)) {
                result.set (concept);
            }
            uncon();
            Memory.control (virtualTime, this, result);
        }
    }


    Association getAllNames() throws IOException {
        Association result = new Association();
        getAllNames (result);
        return result;
    }


    /**
     * Every concept at every depth is added flat to result, before its subtree is read.
     */
    void getAllNames(Association result) throws IOException {
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            result.set (concept);
            con();
            if (hasConnect (56)) {
                con (56);
                getAllNames (result);
                uncon();
            }
            uncon();
            Memory.control (virtualTime, this, result);
        }
    }


    Association getElements() throws IOException {
        return getElements (resolution);
    }


    Association getElements(int resolution0) throws IOException {
        Association result = new Association();
        getElements (resolution0, result);
        return result;
    }


    /**
     * Collects, flat into result, concepts at any depth that meet criterion 56 with resolution0.
     */
    void getElements(int resolution0, Association result) throws IOException {
        if (!result.hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasCriterion (56, resolution0)) result.set (concept);
            if (hasConnect (56)) {
                con (56);
                getElements (resolution0, result);
                uncon();
            }
            uncon();
            Memory.control (virtualTime, this, result);
        }
    }


    Association getElements(Association that) throws IOException {
        return getElements (that, that.resolution, that.sense);
    }


    Association getElements(Association that, int resolution0) throws IOException {
        return getElements (that, resolution0, sense);
    }


    Association getElements(Association that, int resolution0, int sense0) throws IOException {
        Association result = new Association();
        getElements (that, resolution0, sense0, result);
        return result;
    }


    /**
     * Walks that's concepts and follows the same ones here; a concept of that with no category-45
     * concept here is skipped. Concepts meeting both criteria are copied. that's connector 56 is
     * followed on both sides; when only this side has one and sense0's low six bits are 56,
     * everything below it here is taken with the one-sided getElements.
     */
    void getElements(Association that, int resolution0, int sense0, Association result) throws IOException {
        if (!result.hub.af.modify) throw new SecurityException ("Non-modifiable file " + getPath());
        Long1 virtualTime = Memory.init();
        for (Concept concept=that.getFirst(45); concept!=null; concept=that.getNext(45)) {
            con (concept);
            if (!hasConcept (45)) {
                // that.con() has not run yet, so only this cursor's step is undone.
                uncon();
                continue;
            }
            that.con();
            if (hasCriterion (that, 56, resolution0, sense0)) result.set (concept);
            if (that.hasConnect (56)) {
                con (56);
                that.con (56);
                getElements (that, resolution0, sense0, result);
                uncon();
                that.uncon();
            }
            else if (hasConnect (56)  &&  (sense0 & 0x3f) == 56) {
                con (56);
                getElements (resolution0, result);
                uncon();
            }
            uncon();
            that.uncon();
            Memory.control (virtualTime, this, result);
        }
    }


    /**
     * With an empty view conNode decides; otherwise the view's first mark must exceed 37.
     */
    boolean hasDenotation() throws IOException {
        if (!accession()) return false;
        if (seeTrace.next == null) return conNode.hasDenotation();
        if (seeTrace.next.mark > 37) return true;
        return false;
    }


    /**
     * Counterpart of hasDenotation: a first view mark of 37 or less counts.
     */
    boolean hasDesignation() throws IOException {
        if (!accession()) return false;
        if (seeTrace.next == null) return conNode.hasDesignation();
        if (seeTrace.next.mark <= 37) return true;
        return false;
    }


    /**
     * An IOException is printed and gives an empty string.
     */
    public String toString() {
        try {
            return toString (category);
        }
        catch (IOException exc) {
            exc.printStackTrace();
            return "";
        }
    }


    String toString(int category0) throws IOException {
        StringBuffer sb = new StringBuffer();
        toString (category0, sb);
        return sb.toString();
    }


    /**
     * Writes the category-45 concepts in view separated by commas, in brackets unless getIfOne
     * finds a single key. With category 56, a concept's connector-56 subtree follows after a
     * colon: a with b and c below, and d, give [a:[b,c],d].
     */
    void toString(int category0, StringBuffer sb) throws IOException {
        Concept single = getIfOne (45);
        if (single == null) sb.append ("[");
        boolean initiate = true;
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (initiate) initiate = false;
            else sb.append (",");
            String name = concept.toString();
            sb.append (name);
            if (category0 == 56  &&  hasConnect (56)) {
                con (56);
                sb.append (":");
                toString (category0, sb);
                uncon();
            }
            uncon();
            Memory.control (virtualTime, this);
        }
        if (single == null) sb.append ("]");
    }


    String[] objects() throws IOException {
        Vector v = new Vector ();
        objects (v);
        String[] result = new String[v.size()];
        v.toArray (result);
        return result;
    }


    /**
     * Lists category-56 concepts in view by their string form; no subtree is read.
     */
    void objects(Vector v) throws IOException {
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(56); concept!=null; concept=getNext(56)) {
            v.addElement (concept.toString());
            Memory.control (virtualTime, this);
        }
    }


    String[] values() throws IOException {
        Vector v = new Vector ();
        values (v);
        String[] result = new String[v.size()];
        v.toArray (result);
        return result;
    }


    void values(Vector v) throws IOException {
        // Walks the flat result of getValue, not this cursor.
        Association value = getValue();
        Long1 virtualTime = Memory.init();
        for (Concept concept=value.getFirst(45); concept!=null; concept=value.getNext(45)) {
            v.addElement (concept.toString());
            Memory.control (virtualTime, this);
        }
    }


    void print() throws IOException {
        print (System.out);
    }


    void println() throws IOException {
        println (System.out);
    }


    void print(OutputStream out) throws IOException {
        // The writer is not closed, so the stream stays open; print(PrintWriter) flushes it.
        PrintWriter pw = new PrintWriter (out);
        print (pw);
    }


    void println(OutputStream out) throws IOException {
        PrintWriter pw = new PrintWriter (out);
        println (pw);
    }


    void print(PrintWriter out) throws IOException {
        print (out, category, 0, false, true);
        out.flush();
    }


    void println(PrintWriter out) throws IOException {
        print (out, category, 0, false, true);
        out.println();
        out.flush();
    }


    /**
     * Works like toString but adds "()" after names whose node holds a concept. With newLine, each
     * later entry starts a new line indented by shift, and a sublist is indented by shift plus the
     * name length plus 2: a name of length 2 at shift 2 hands 6 to its sublist.
     */
    void print(PrintWriter out, int category0, int shift, boolean newLine, boolean bracketSet) throws IOException {
        boolean initiate = true;
        int shift0 = shift;
        Concept single = getIfOne (45);
        if (bracketSet  &&  single == null) {
            out.print ("[ ");
            // The opening "[ " takes two columns, so entries line up after it.
            shift += 2;
        }
        Long1 virtualTime = Memory.init();
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (initiate) initiate = false;
            else {
                out.print (",");
                printLineSpace (out, shift, newLine);
            }
            String name = concept.toString();
            out.print (name);
            if (hasConcept()) out.print ("()");
            if (category0 == 56  &&  hasConnect (56)) {
                con (56);
                out.print (":");
                print (out, category0, shift + name.length() + 2, newLine, true);
                uncon();
            }
            uncon();
            Memory.control (virtualTime, this);
        }
        if (bracketSet  &&  single == null) {
            printLineSpace (out, shift - 2, newLine);
            out.print ("]");
        }
        // Only the outermost call ends with a newline.
        if (newLine  &&  shift0 == 0) out.println();
    }


    void printLineSpace(PrintWriter out, int shift, boolean newLine) throws IOException {
        if (!newLine) {
            out.print (' ');
            return;
        }
        out.println();
        for (int i=0; i<shift; i++) {
            out.print (' ');
        }
    }


    Concept getFirstDen() throws IOException {
        return getFirstDen (category, resolution);
    }


    Concept getFirstDen(int category0) throws IOException {
        return getFirstDen (category0, resolution);
    }


    /**
     * With a view, a first mark of 37 or less gives null and higher ones start a normal getFirst
     * walk. Without a view, nextDenNode on seeNode picks the first node.
     */
    Concept getFirstDen(int category0, int resolution0) throws IOException {
        if (seeTrace.next != null) {
            if (seeTrace.next.mark <= 37) return null;
            return getFirst (category0, resolution0);
        }
        if (!accession()) return null;
        curTrace = null;
        curNode = null;
        curNode = seeNode.nextDenNode (category0, resolution0);
        if (curNode == null) return null;
        curTrace = curNode.defTrace (conNode);
        if (++hitCount >= PN.HIT_MAX) store();
        return new Concept (curTrace, true);
    }


    Association getDenotation() throws IOException {
        Association result = new Association();
        // The first entry comes from getFirstDen and the rest from getNext with this cursor's
        // category and resolution.
        for (Concept concept=getFirstDen(); concept!=null; concept=getNext()) {
            result.set (concept);
        }
        result.setCategory (category);
        result.setSense (sense);
        result.setResolution (resolution);
        return result;
    }


    /**
     * When denotations exist, copies concepts from the start of the walk and stops at the first
     * one that is not a designation; an empty result is returned without settings when there is no
     * designation. Without denotations the whole view is copied.
     */
    Association getDesignation() throws IOException {
        Association result;
        if (hasDenotation()) {
            result = new Association();
            if (!hasDesignation()) return result;
            for (Concept concept=getFirst(); concept!=null  &&  concept.isDesignation(); concept=getNext()) {
                result.set (concept);
            }
        }
        else {
            result = get();
        }
        result.setCategory (category);
        result.setSense (sense);
        result.setResolution (resolution);
        return result;
    }


    void copyRConnection(Concept cnc0, Concept cnc1, Association that, boolean derivative) throws IOException {
        copyRConnection (category, cnc0, cnc1, that, derivative);
    }


    /**
     * Mirrors this cursor's connector-56 tree in that. For each node meeting hasCriterion, what
     * lies at 57, cnc0, 56 here is copied to 57, cnc1, 56 there, with the concept flag too.
     * derivative does the same for the current node first and steps both cursors through 56 for
     * the walk, undone at the end.
     */
    void copyRConnection(int category0, Concept cnc0, Concept cnc1, Association that, boolean derivative)
            throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative) {
            con (57).con (cnc0);
            that.con (57).con (cnc1);
            if (hasConcept()) that.setConcept();
            con (56);
            that.con (56);
            that.set (this, category0);
            // Three uncon calls match the 57, concept and 56 steps taken above on each cursor.
            uncon().uncon().uncon();
            that.uncon().uncon().uncon();
            con (56);
            that.con (56);
        }
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            that.con (concept);
            if (hasConnect (56)) {
                con (56);
                that.con (56);
                copyRConnection (category0, cnc0, cnc1, that, false);
                uncon();
                that.uncon();
            }
            if (hasCriterion()) {
                con (57).con (cnc0);
                that.con (57).con (cnc1);
                if (hasConcept()) that.setConcept();
                con (56);
                that.con (56);
                that.set (this, category0);
                uncon().uncon().uncon();
                that.uncon().uncon().uncon();
            }
            uncon();
            that.uncon();
            Memory.control (virtualTime, this, that);
        }
        if (derivative) {
            uncon();
            that.uncon();
        }
    }


    void copyRConnection(Association that, boolean derivative) throws IOException {
        copyRConnection (category, that, derivative);
    }


    /**
     * Like the version with concepts, but copies what lies directly at 57, skips concepts for
     * which isNone is true, and tests criterion 56.
     */
    void copyRConnection(int category0, Association that, boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative) {
            if (hasConcept()) that.setConcept();
            con (57);
            that.con (57);
            that.set (this, category0);
            uncon();
            that.uncon();
            con (56);
            that.con (56);
        }
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            if (concept.isNone()) continue;
            con();
            that.con (concept);
            if (hasConnect (56)) {
                con (56);
                that.con (56);
                copyRConnection (category0, that, false);
                uncon();
                that.uncon();
            }
            if (hasCriterion (56)) {
                if (hasConcept()) that.setConcept();
                con (57);
                that.con (57);
                that.set (this, category0);
                uncon();
                that.uncon();
            }
            uncon();
            that.uncon();
            Memory.control (virtualTime, this, that);
        }
        if (derivative) {
            uncon();
            that.uncon();
        }
    }


    void copyRConnection(Association source, Association that, boolean derivative) throws IOException {
        copyRConnection (category, source, that, derivative);
    }


    /**
     * The walk is driven by source, with this cursor and that following its concepts. What lies at
     * 57 here is copied to that where this side has a category-56 concept; the concept flag is
     * copied only when source meets hasCriterion.
     */
    void copyRConnection(int category0, Association source, Association that, boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative) {
            if (source.hasCriterion()  &&  hasConcept()) that.setConcept();
            con (57);
            that.con (57);
            that.set (this, category0);
            uncon();
            that.uncon();
            con (56);
            source.con (56);
            that.con (56);
        }
        for (Concept concept=source.getFirst(45); concept!=null; concept=source.getNext(45)) {
            source.con();
            con (concept);
            that.con (concept);
            if (source.hasConnect (56)) {
                source.con (56);
                con (56);
                that.con (56);
                copyRConnection (category0, source, that, false);
                source.uncon();
                uncon();
                that.uncon();
            }
            if (hasConcept (56)) {
                if (source.hasCriterion()  &&  hasConcept()) that.setConcept();
                con (57);
                that.con (57);
                that.set (this, category0);
                uncon();
                that.uncon();
            }
            source.uncon();
            uncon();
            that.uncon();
            Memory.control (virtualTime, this, source, that);
        }
        if (derivative) {
            uncon();
            source.uncon();
            that.uncon();
        }
    }


    void pasteRConnection(Association that, boolean derivative) throws IOException {
        pasteRConnection (category, that, derivative);
    }


    /**
     * Reverse direction: walks that's tree and mirrors it here. Where that meets hasCriterion,
     * this node is marked as a concept and connected at 57 to what that holds at 57, when that
     * resolves there.
     */
    void pasteRConnection(int category0, Association that, boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative) {
            if (that.hasCriterion()) setConcept();
            that.con (57);
            if (that.has()) setConnect (57, that, category0);
            that.uncon();
            con (56);
            that.con (56);
        }
        for (Concept concept=that.getFirst(45); concept!=null; concept=that.getNext(45)) {
            that.con();
            con (concept);
            if (that.hasConnect (56)) {
                that.con (56);
                con (56);
                pasteRConnection (category0, that, false);
                that.uncon();
                uncon();
            }
            if (that.hasCriterion()) {
                if (that.hasCriterion()) setConcept();
                that.con (57);
                if (that.has()) setConnect (57, that, category0);
                that.uncon();
            }
            that.uncon();
            uncon();
            Memory.control (virtualTime, this, that);
        }
        if (derivative) {
            uncon();
            that.uncon();
        }
    }


    /**
     * Clears concept flags through the whole connector-56 tree, deepest first; derivative clears
     * the current node first and steps into 56.
     */
    void deleteRConnection(boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative) {
            clearConcept();
            con (56);
        }
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con (concept);
            if (hasConnect (56)) {
                con (56);
                deleteRConnection (false);
                uncon();
            }
            clearConcept();
            uncon();
            Memory.control (virtualTime, this);
        }
        if (derivative) uncon();
    }


    void deleteRConnection(Association that) throws IOException {
        deleteRConnection (that, false);
    }


    /**
     * Uses that as the pattern: a node here is cleared where that's node meets hasCriterion and
     * holds a concept, at every depth.
     */
    void deleteRConnection(Association that, boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative) {
            if (that.hasConcept()) clearConcept();
            con (56);
            that.con (56);
        }
        for (Concept concept=that.getFirst(45); concept!=null; concept=that.getNext(45)) {
            that.con();
            con (concept);
            if (that.hasConnect (56)) {
                that.con (56);
                con (56);
                deleteRConnection (that);
                that.uncon();
                uncon();
            }
            if (that.hasCriterion()  &&  that.hasConcept()) clearConcept();
            that.uncon();
            uncon();
            Memory.control (virtualTime, this, that);
        }
        if (derivative) {
            uncon();
            that.uncon();
        }
    }


    void deleteRConnection(Association that, Concept link) throws IOException {
        deleteRConnection (that, link, false);
    }


    /**
     * For nodes where that meets hasCriterion, removes connector 56 and the concept at 57, link,
     * and in the loop also clears the node's own concept when no connector 57 is left.
     */
    void deleteRConnection(Association that, Concept link, boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative  &&  that.hasCriterion()) {
            con (57);
            con (link);
            clearConnect (56);
            clearConcept();
            uncon().uncon();
        }
        if (derivative) {
            con (56);
            that.con (56);
        }
        for (Concept concept=that.getFirst(45); concept!=null; concept=that.getNext(45)) {
            that.con();
            con (concept);
            if (that.hasConnect (56)) {
                that.con (56);
                con (56);
                deleteRConnection (that, link);
                that.uncon();
                uncon();
            }
            if (that.hasCriterion()) {
                con (57);
                con (link);
                clearConnect (56);
                clearConcept();
                uncon();
                uncon();
                if (!hasConnect (57)) clearConcept();
            }
            that.uncon();
            uncon();
            Memory.control (virtualTime, this, that);
        }
        if (derivative) {
            uncon();
            that.uncon();
        }
    }


    void clearRConnection() throws IOException {
        clearRConnection (false);
    }


    /**
     * Clears what lies at 57 for every node meeting hasCriterion in the connector-56 tree;
     * derivative clears it for the current node without the test.
     */
    void clearRConnection(boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative) {
            con (57);
            clear();
            uncon();
            con (56);
        }
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasConnect (56)) {
                con (56);
                clearRConnection();
                uncon();
            }
            if (hasCriterion()) {
                con (57);
                clear();
                uncon();
            }
            uncon();
            Memory.control (virtualTime, this);
        }
        if (derivative) uncon();
    }


    void clearRConnection(Association that) throws IOException {
        clearRConnection (that, false);
    }


    /**
     * Removes from this cursor's 57 the connection to what that holds at its 57, for nodes where
     * that meets hasCriterion.
     */
    void clearRConnection(Association that, boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative) {
            Association ass1 = that.getConnect (57);
            if (ass1.has()) clearConnect (57, ass1);
            con (56);
            that.con (56);
        }
        for (Concept concept=that.getFirst(45); concept!=null; concept=that.getNext(45)) {
            that.con();
            con (concept);
            if (that.hasConnect (56)) {
                that.con (56);
                con (56);
                clearRConnection (that);
                that.uncon();
                uncon();
            }
            if (that.hasCriterion()) {
                Association ass1 = that.getConnect (57);
                if (ass1.has()) clearConnect (57, ass1);
            }
            that.uncon();
            uncon();
            Memory.control (virtualTime, this, that);
        }
        if (derivative) {
            uncon();
            that.uncon();
        }
    }


    void clearRConnection(Concept link) throws IOException {
        clearRConnection (link, false);
    }


    /**
     * Removes connector 56 and the concept at 57, link, for every node meeting hasCriterion;
     * derivative does it for the current node without the test.
     */
    void clearRConnection(Concept link, boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative) {
            con (57).con (link);
            clearConnect (56);
            clearConcept();
            uncon().uncon();
            con (56);
        }
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasConnect (56)) {
                con (56);
                clearRConnection (link);
                uncon();
            }
            if (hasCriterion()) {
                con (57);
                con (link);
                clearConnect (56);
                clearConcept();
                uncon().uncon();
            }
            uncon();
            Memory.control (virtualTime, this);
        }
        if (derivative) uncon();
    }


    void clearRConnection(Association that, Concept link) throws IOException {
        clearRConnection (that, link, false);
    }


    /**
     * Like clearRConnection(link), with that's nodes deciding through hasCriterion which ones are
     * changed.
     */
    void clearRConnection(Association that, Concept link, boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative  &&  that.hasCriterion()) {
            con (57);
            con (link);
            clearConnect (56);
            clearConcept();
            uncon().uncon();
        }
        if (derivative) {
            con (56);
            that.con (56);
        }
        for (Concept concept=that.getFirst(45); concept!=null; concept=that.getNext(45)) {
            that.con();
            con (concept);
            if (that.hasConnect (56)) {
                that.con (56);
                con (56);
                clearRConnection (that, link);
                that.uncon();
                uncon();
            }
            if (that.hasCriterion()) {
                con (57);
                con (link);
                clearConnect (56);
                clearConcept();
                uncon().uncon();
            }
            that.uncon();
            uncon();
            Memory.control (virtualTime, this, that);
        }
        if (derivative) {
            uncon();
            that.uncon();
        }
    }


    void changeRConnection(Concept cnc0, Concept cnc1) throws IOException {
        changeRConnection (cnc0, cnc1, false);
    }


    /**
     * Where 57 holds cnc0, moves its content to cnc1: the concept flag and what lies past 56 are
     * copied into a fresh Association under cnc1, the old subtree and concept are cleared, and the
     * copy is set in at 57. regain empties the fresh cursor's path, so set copies it from its
     * root, cnc1 included.
     */
    void changeRConnection(Concept cnc0, Concept cnc1, boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative) {
            con (57);
            if (has (cnc0, 45)) {
                con (cnc0);
                Association ass = new Association();
                ass.con (cnc1);
                if (hasConcept()) ass.setConcept();
                con (56);
                ass.con (56);
                ass.set (this);
                ass.regain();
                clear();
                uncon();
                clearConcept();
                uncon();
                set (ass);
            }
            uncon();
            con (56);
        }
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasConnect (56)) {
                con (56);
                changeRConnection (cnc0, cnc1);
                uncon();
            }
            if (hasCriterion()) {
                con (57);
                if (has (cnc0, 45)) {
                    con (cnc0);
                    Association ass = new Association();
                    ass.con (cnc1);
                    if (hasConcept()) ass.setConcept();
                    con (56);
                    ass.con (56);
                    ass.set (this);
                    clear();
                    uncon();
                    clearConcept();
                    uncon();
                    ass.regain();
                    set (ass);
                }
                uncon();
            }
            uncon();
            Memory.control (virtualTime, this);
        }
        if (derivative) uncon();
    }


    void addRConnection(Concept cnc0, Concept cnc1) throws IOException {
        addRConnection (cnc0, cnc1, false);
    }


    /**
     * Same as changeRConnection but keeps cnc0, so 57 ends up holding both cnc0 and cnc1 with the
     * same content.
     */
    void addRConnection(Concept cnc0, Concept cnc1, boolean derivative) throws IOException {
        Long1 virtualTime = Memory.init();
        if (derivative) {
            con (57);
            if (has (cnc0, 45)) {
                con (cnc0);
                Association ass = new Association();
                ass.con (cnc1);
                if (hasConcept()) ass.setConcept();
                con (56);
                ass.con (56);
                ass.set (this);
                uncon().uncon();
                ass.regain();
                set (ass);
            }
            uncon();
            con (56);
        }
        for (Concept concept=getFirst(45); concept!=null; concept=getNext(45)) {
            con();
            if (hasConnect (56)) {
                con (56);
                addRConnection (cnc0, cnc1);
                uncon();
            }
            if (hasCriterion()) {
                con (57);
                if (has (cnc0, 45)) {
                    con (cnc0);
                    Association ass = new Association();
                    ass.con (cnc1);
                    if (hasConcept()) ass.setConcept();
                    con (56);
                    ass.con (56);
                    ass.set (this);
                    uncon().uncon();
                    ass.regain();
                    set (ass);
                }
                uncon();
            }
            uncon();
            Memory.control (virtualTime, this);
        }
        if (derivative) uncon();
    }


    /**
     * With a view starting at mark 36, returns the second character of the view's string form; any
     * other view gives '\0', and no view asks conNode.
     */
    char getFirstQSymbol() throws IOException {
        if (!accession()) return '\0';
        if (seeTrace.next != null) {
            if (seeTrace.next.mark != 36) return '\0';
            String s = Concept.toString (seeTrace);
            return s.charAt (1);
        }
        return conNode.firstQSymbol();
    }


    char getNextQSymbol(char ch) throws IOException {
        // Only an empty view is asked; any view gives '\0'.
        if (accession()  &&  seeTrace.next == null) return conNode.nextQSymbol (ch);
        return '\0';
    }


    char getLastQSymbol() throws IOException {
        if (!accession()) return '\0';
        if (seeTrace.next != null) {
            if (seeTrace.next.mark != 36) return '\0';
            String s = Concept.toString (seeTrace);
            return s.charAt (1);
        }
        return conNode.lastQSymbol();
    }


    char getFirstSymbol() throws IOException {
        // Unlike getFirstQSymbol, seeNode answers for any view.
        if (!accession()) return '\0';
        return seeNode.firstSymbol();
    }


    char getNextSymbol(char ch) throws IOException {
        if (accession()) return seeNode.nextSymbol (ch);
        return '\0';
    }


    /**
     * Copies each node that conNode.ignoreCase gathers for the trace into a new Association, as a
     * concept with its trace relative to conNode; an unresolved cursor gives an empty result.
     */
    Association ignoreCase(Concept that) throws IOException {
        Association ass = new Association();
        if (!accession()) return ass;
        Vector v = new Vector ();
        conNode.ignoreCase (that.identifier, v, 0);
        for (int i=0; i<v.size(); i++) {
            Node node = (Node)v.get (i);
            Trace trace = node.defTrace (conNode);
            ass.set (new Concept (trace));
        }
        return ass;
    }


    void save() throws IOException {
        hub.save();
    }

}
