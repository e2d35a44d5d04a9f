/*
 * Builds, in a private hub, a result tree of the nodes that satisfy a list of associations,
 * walking one tree (Cycle0) or two paired trees (Cycle). At each node init creates a result node,
 * registers an attendant and narrows the association list to what the node does not yet satisfy.
 * follow recurses into children, swapping the shared lAss for the narrowed list under mark-56
 * children. resume1 finalizes the node's result. nResult is the hand-off between levels: a child
 * leaves its result there, and the parent attaches it and clears it.
 */
package sav.z;

import java.io.IOException;

import sav.outfit.DataList;

/**
 * Builds, in a hub of its own, the tree of the concepts under node0 (or shared with node) that
 * satisfy the associations in lAss; nResult is its root.
 */
class GetBy extends NodeRecursion
{
    DataList lAss;

    Hub hub = new Hub();
    Node nResult;

    /**
     * When true, mark-56 children are walked even after every association is satisfied.
     */
    boolean deeped;


    GetBy(Node n0, int c, int r, DataList lAss) throws IOException { super(n0, c, r); this.lAss = lAss; start(); }
    GetBy(Node n0, Node n, int c, int sense, int r, DataList lAss) throws IOException { super(n0, n, c, sense, r); this.lAss = lAss; start(); }
    GetBy(Node n0, int c, int r, DataList lAss, boolean tf) throws IOException { super(n0, c, r); deeped = tf; this.lAss = lAss; start(); }
    GetBy(Node n0, Node n, int c, int sense, int r, DataList lAss, boolean tf) throws IOException { super(n0, n, c, sense, r); deeped = tf; this.lAss = lAss; start(); }



    /**
     * Stores the result node being built, with its power, and the connection nodes of the
     * associations when the iterator stores under memory pressure.
     */
    class Attendant extends NodeIteratorAttendant
    {
        Node attended;
        DataList ln = new DataList();

        Attendant(Node n, DataList lAss)
        {
            this.attended = n;

            // Only non-null associations that carry a connection node are kept, so store saves
            // those nodes together with the result.
            for (Association a = (Association)lAss.getFirst(); lAss.hasCurrent(); a = (Association)lAss.getNext())
                if (a != null && a.conNode != null)
                    ln.add(a.conNode);
        }


        void store() throws IOException
        {
            // Power is defined before storing, so the stored node carries it. Size is then reset
            // and the node marked changed, so it is treated as unloaded but dirty.
            attended.definePower();
            attended.store();
            attended.changed = true;
            attended.size = 0;

            for (Node n = (Node)ln.getFirst(); ln.hasCurrent(); n = (Node)ln.getNext())
                n.store();
        }

    } // Attendant


    void run0(Node n0) throws IOException
    {
        if (n0.deploy() != 0)
            new Cycle0(n0);
    }

    void run(Node n0, Node n) throws IOException
    {
        if (n0.deploy() != 0 && n.deploy() != 0)
            new Cycle(n0, n);
    }


    class Cycle0 extends NodeCycle0
    {

        Node resultNode;
        DataList subLAss;

        Cycle0(Node n0) throws IOException { this.n0 = n0; start(); }


        /**
         * This replaces the usual exec so that init can stop the children walk. follow always
         * returns true, so the loop never ends early, and resume runs even when init returned
         * false.
         */
        void start() throws IOException
        {
            ni = new NodeIterator(n0, category);

            if (init())
                for (; ni.hasNext();)
                {
                    nn0 = ni.nextNode();
                    if (!follow())
                        break;
                }

            resume();
        }

        boolean init() throws IOException
        {
            resultNode = new Node(hub, n0.notation);
            resultNode.changed = true;
            ni.setAttendant(new Attendant(resultNode, lAss));

            // The association list is narrowed only at nodes carrying the list's common concept.
            // Elsewhere the full list passes down unchanged.
            if (n0.hasConcept(lAss.commonType))
                subLAss = init1(ni, n0, lAss);
            else
                subLAss = lAss;

            // A node with concept 45, nothing left to satisfy and a met criterion becomes a hit.
            // Returning false then skips its children.
            if (n0.hasConcept(45) && subLAss.isEmpty())
                if (n0.hasCriterion(category, resolution))
                {
                    resultNode.setConcept();
                    return false;
                }

            return true;
        }

        boolean follow() throws IOException
        {
            if (nn0.mark == 56)
            {
                if (!subLAss.isEmpty() || deeped)
                {
                    // run0 constructs a Cycle0 whose init reads GetBy.this.lAss, so the narrowed
                    // list must be in place during the call. Restoring it afterwards keeps
                    // siblings on this node's list.
                    DataList lTmp = GetBy.this.lAss;
                    GetBy.this.lAss = subLAss;

                    run0(nn0);

                    GetBy.this.lAss = lTmp;
                }
            }
            else
                run0(nn0);

            // Clearing nResult after attaching it under the child's mark keeps a later sibling
            // from attaching a stale result.
            if (nResult != null)
            {
                resultNode.setIndex(nn0.mark, nResult);
                nResult = null;
            }

            return true;
        }

        void resume() throws IOException
        {
            resume1(resultNode);
        }

    } // Cycle0


    class Cycle extends NodeCycle
    {

        Node resultNode;
        DataList subLAss;

        Cycle(Node n0, Node n) throws IOException { this.n0 = n0; this.n = n; exec(); }


        boolean init() throws IOException
        {
            resultNode = new Node(hub, n0.notation);
            resultNode.changed = true;
            ni.setAttendant(new Attendant(resultNode, lAss));

            if (n0.hasConcept(lAss.commonType))
                subLAss = init1(ni, n0, lAss);
            else
                subLAss = lAss;

            // In the paired walk concept 45 is tested on the partner node n, and a hit does not
            // stop the children walk.
            if (n.hasConcept(45) && subLAss.isEmpty())
                if (n0.hasCriterion(n, category, resolution, sense))
                    resultNode.setConcept();

            return true;
        }

        boolean follow() throws IOException
        {
            if (nn0.mark == 56)
            {
                if (!subLAss.isEmpty() || deeped)
                {
                    DataList lTmp = GetBy.this.lAss;
                    GetBy.this.lAss = subLAss;

                    run(nn0, nn);

                    GetBy.this.lAss = lTmp;
                }
            }
            else
                run(nn0, nn);

            if (nResult != null)
            {
                resultNode.setIndex(nn0.mark, nResult);
                nResult = null;
            }

            return true;
        }

        void resume() throws IOException
        {
            // super.resume runs with the narrowed list in place. Any result it leaves is attached
            // under mark 56 before this node is finalized.
            DataList lTmp = GetBy.this.lAss;

            GetBy.this.lAss = subLAss;
            super.resume();
            GetBy.this.lAss = lTmp;

            if (nResult != null)
            {
                resultNode.setIndex(56, nResult);
                nResult = null;
            }

            resume1(resultNode);
        }

    } // Cycle


    /**
     * Returns the associations n0 still lacks, keyed by type. A null entry stays when n0 lacks
     * mark c. A non-null entry stays when n0 has no type-c connection, or when the entry has a
     * condition that connection fails under sense 64. The cast of ni.att works only because init
     * sets this Attendant before calling here.
     */
    DataList init1(NodeIterator ni, Node n0, DataList lAss) throws IOException
    {
        if (lAss.isEmpty())
            return lAss;

        DataList lSub = new DataList();

        for (Association a = (Association)lAss.getFirst(); lAss.hasCurrent(); a = (Association)lAss.getNext())
        {
            int c = lAss.getType();

            if (a == null)
            {
                if (!n0.hasMark(c))
                    lSub.add(c, a);
            }
            else
            {
                Node n1 = n0.getConnect(c);

                if (n1 == null || (a.has() && !n1.has(a.seeTrace, a.seeNode, a.category, 64, a.sense, a.resolution)))
                    lSub.add(c, a);

                Memory.control(ni.oMem, n0, ((Attendant)ni.att).ln);
            }
        }

        return lSub;
    }

    /**
     * An empty result leaves nResult as the parent cleared it. Otherwise the node is collapsed to
     * its single descendant or given its power and marked changed, then published.
     */
    void resume1(Node n1) throws IOException
    {
        if (n1.count == 0)
            return;

        if (n1.count == 1 && n1.notation == n1.first)
        {
            n1 = n1.descendant;
            n1.ancestor = null;
        }
        else
        {
            n1.definePower();
            n1.changed = true;
        }

        nResult = n1;
    }

}
