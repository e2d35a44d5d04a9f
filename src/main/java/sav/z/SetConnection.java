/*
 * Mirrors one node tree's children into another, and on each source node whose counterpart meets
 * the category and resolution criterion it sets a concept and then the connections listed in lAss.
 * The constructor fixes sense at 64, takes the hub from the first node, builds the Attendant and
 * calls start, which links both nodes and keeps the outcome in bResult. run and run0 deploy the
 * nodes and choose exec or exec0. These walk the target's children with the Attendant on the
 * iterator, create matching source children, recurse, and call resume where the criterion holds.
 */
package sav.z;

import java.io.IOException;

import sav.outfit.DataList;

class SetConnection {
    int category, sense, resolution;
    DataList lAss;
    Attendant att;
    boolean bResult;
    Node node0, node;
    Hub hub;

    /** Generic version */
    SetConnection(Node n0, Node n, int category, int resolution, DataList lAss) throws IOException {
        node0 = n0;
        node = n;
        this.category = category;
        sense = 64;
        this.resolution = resolution;
        hub = n0.hub;
        this.lAss = lAss;
        // att must exist before start, since every iterator built during the walk is given it.
        att = new Attendant(lAss);
        start();
    }

    void start() throws IOException {
        node0.setCorrelating(node);
        bResult = run(node0, node);
    }

    boolean run0(Node srcBase, Node dst) throws IOException {
        // control dst for blocking and deployment
        if (dst.deploy() == 0) {
            return false;
        }
        // control srcBase for blocking and deployment
        srcBase.deploy();
        return exec0(srcBase, dst);
    }

    boolean run(Node srcBase, Node dst) throws IOException {
        // control dst for blocking and deployment
        if (dst.deploy() == 0) {
            return false;
        }
        // control srcBase for blocking and deployment
        if (srcBase.deploy() == 0) {
            return exec0(srcBase, dst);
        }
        return exec(srcBase, dst);
    }

    boolean exec0(Node src, Node dst) throws IOException {
        // This shortcut continues through run rather than run0, so the reused src is deployed
        // again and may be merged through exec.
        if (dst.count == 1 && dst.first == src.notation) {
            Node chd = dst.getIndex(src.notation);
            return run(src, chd);
        }
        NodeIterator iterator = new NodeIterator(dst, category);
        iterator.node0 = src;
        iterator.setAttendant(att);
        boolean result = false;
        Node chd, newChd;
        while (iterator.hasNext()) {
            chd = iterator.nextNode();
            newChd = new Node(hub, src.notation);
            // The fresh child is attached before recursing and removed again if run0 reports no
            // change.
            src.setIndex(chd.mark, newChd);
            if (run0(newChd, chd)) {
                result = true;
            } else {
                src.clearIndex(chd.mark);
            }
        }
        if (dst.hasCriterion(category, resolution)) {
            result |= resume(iterator, src);
        }
        return result;
    }

    boolean exec(Node src, Node dst) throws IOException {
        if (dst.count == 1 && dst.first == src.notation) {
            Node chd;
            chd = dst.getIndex(src.notation);
            return run(src, chd);
        }
        // A lower src gets an infix level and falls through to the merge; a higher src retries
        // from its child keyed by dst's notation, which is created if missing.
        if (src.nextType < dst.nextType) {
            src.infix(src.notation);
        } else if (src.nextType > dst.nextType) {
            Node chd = src.getIndex(dst.notation);
            if (chd == null) {
                chd = new Node(hub, src.notation);
                src.setIndex(dst.notation, chd);
            }
            return run(chd, dst);
        }
        // For sources marked 37, degrees 3 and 4 give infixFooting(1) and the merge continues,
        // while degrees 4 and 3 give setFooting(1) and a retry.
        if (src.mark == 37) {
            int dif1 = src.getDegree();
            int dif2 = dst.getDegree();
            if (dif1 < dif2) {
                src.infixFooting(dif2 - dif1);
            } else if (dif1 > dif2) {
                Node chd = src.setFooting(dif1 - dif2);
                return run(chd, dst);
            }
        }
        NodeIterator iterator = new NodeIterator(dst, category);
        iterator.node0 = src;
        iterator.setAttendant(att);
        boolean result = false;
        Node chd, chd1;
        while (iterator.hasNext()) {
            chd = iterator.nextNode();
            chd1 = src.getIndex(chd.mark);
            if (chd1 == null) {
                chd1 = new Node(hub, src.notation);
                src.setIndex(chd.mark, chd1);
                if (run0(chd1, chd)) {
                    result = true;
                } else {
                    src.clearIndex(chd.mark);
                }
            } else {
                result |= run(chd1, chd);
            }
        }
        if (dst.hasCriterion(category, resolution)) {
            result |= resume(iterator, src);
        }
        return result;
    }

    boolean resume(NodeIterator iterator, Node src) throws IOException {
        // The concept is set first, and its result counts as a change even when the list adds
        // nothing.
        boolean result = src.setConcept();
        Association ass = (Association) lAss.getFirst();
        while (lAss.hasCurrent()) {
            // The type is read for every entry, including null ones, before getNext moves the list
            // cursor.
            int con = lAss.getType();
            // A null entry adds a fresh node under mark 57 and makes that node a concept instead
            // of setting a connection.
            if (ass == null) {
                Node newNode = new Node();
                result |= src.setMark(57, newNode);
                newNode.setConcept();
            } else if (ass.has()) {
                result |= src.setConnect(con, ass.seeTrace, ass.seeNode, ass.category, ass.sense, ass.resolution);
                // The cast relies on exec or exec0 having installed this Attendant on the
                // iterator.
                Memory.control(iterator.oMem, src, ((Attendant) iterator.att).ln);
            }
            ass = (Association) lAss.getNext();
        }
        return result;
    }

    class Attendant extends NodeIteratorAttendant {
        DataList ln = new DataList();

        Attendant(DataList lAss) {
            Association ass = (Association) lAss.getFirst();
            while (lAss.hasCurrent()) {
                if (ass != null && ass.conNode != null) {
                    ln.add(ass.conNode);
                }
                ass = (Association) lAss.getNext();
            }
        }

        void store() throws IOException {
            Node n = (Node) ln.getFirst();
            while (ln.hasCurrent()) {
                n.store();
                n = (Node) ln.getNext();
            }
        }
    }
}
