/*
 * Gathers the connections of matching nodes into one result tree, in the node of a new hub. The
 * constructors build the result and a single attendant before start, because every iterator's init
 * installs that same attendant. The walk is single-tree (Cycle0) or paired (Cycle). At each node
 * carrying the list's common concept and meeting the criterion, init1 merges each association's
 * type-c connection into nResult, either whole or filtered by the association's condition.
 */
package sav.z;

import java.io.IOException;

import sav.outfit.DataList;

/**
 * Collects into nResult the connections, by the types in lAss, of the nodes under node0 (or
 * shared with node) that carry lAss's common concept and meet the criterion.
 */
class GetConnection extends NodeRecursion
{
    DataList lAss;

    Node nResult;

    Attendant att;


    /**
     * The result root and the attendant are created once and shared by the whole walk.
     */
    GetConnection(Node n0, int c, int r, DataList lAss) throws IOException { super(n0, c, r); this.lAss = lAss; nResult = new Hub().node; att = new Attendant(lAss, nResult); start(); }
    GetConnection(Node n0, Node n, int c, int sense, int r, DataList lAss) throws IOException { super(n0, n, c, sense, r); this.lAss = lAss; nResult = new Hub().node; att = new Attendant(lAss, nResult); start(); }


    /**
     * Stores the result node and the connection nodes of the associations when the iterator
     * stores under memory pressure.
     */
    class Attendant extends NodeIteratorAttendant
    {
        Node attended;
        DataList ln = new DataList();

        Attendant(DataList lAss, Node n)
        {
            this.attended = n;

            for (Association a = (Association)lAss.getFirst(); lAss.hasCurrent(); a = (Association)lAss.getNext())
                if (a != null && a.conNode != null)
                    ln.add(a.conNode);
        }

        void store() throws IOException
        {
            // Only the shared result and the associations' connection nodes are stored. The nodes
            // being walked are not stored here.
            attended.store();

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
        Cycle0(Node n0) throws IOException { this.n0 = n0; exec(); }


        boolean init() throws IOException
        {
            ni.setAttendant(att);

            // In the single-tree walk both the concept and the criterion are tested on n0 itself.
            if (n0.hasConcept(lAss.commonType) && n0.hasCriterion(category, resolution, sense))
                init1(ni, n0);

            return true;
        }

    } // Cycle0


    class Cycle extends NodeCycle
    {
        Cycle(Node n0, Node n) throws IOException { this.n0 = n0; this.n = n; exec(); }


        boolean init() throws IOException
        {
            ni.setAttendant(att);

            // In the paired walk the concept is tested on n0 and the criterion on the partner n.
            if (n0.hasConcept(lAss.commonType) && n.hasCriterion(category, resolution, sense))
                init1(ni, n0);

            return true;
        }

    } // Cycle


    void init1(NodeIterator ni, Node n0) throws IOException
    {
        for (Association a = (Association)lAss.getFirst(); lAss.hasCurrent(); a = (Association)lAss.getNext())
        {
            int c = lAss.getType();
            Node n1 = n0.getConnect(c);
            if (n1 == null)
                continue;

            // tf is true only for connection type 57, and it is passed as the completeness flag to
            // both get and set.
            boolean tf = true;
            if (c != 57)
                tf = false;

            // A null association merges the whole connection with 56, sense 64 and resolution 0.
            // An association without a condition merges it with its own category, sense and
            // resolution. Otherwise only the filtered part, when non-null, is merged.
            if (a == null)
                nResult.set(n1, 56, 64, 0);
            else if (!a.has())
                nResult.set(n1, a.category, a.sense, a.resolution);
            else
            {
                n1 = n1.get(a.seeTrace, a.seeNode, a.category, 120, a.sense, 0, a.resolution, tf, a.complete);
                if (n1 != null)
                    nResult.set(n1, 56, 64, 0, tf);
            }

            // Memory is checked after each association, together with the shared result and the
            // connection nodes the attendant would store.
            Memory.control(ni.oMem, n0, nResult, ((Attendant)ni.att).ln);
        }
    }

}
