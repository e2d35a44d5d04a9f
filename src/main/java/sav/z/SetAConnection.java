/*
 * Attaches the connections listed in lAss to nodes that meet the category and resolution
 * criterion, using NodeRecursion with one cycle type for a single node and another for a node
 * pair. Each constructor stores the list and builds the Attendant before calling start, since
 * every cycle's init hands that Attendant to its iterator. run0 and run deploy the nodes and start
 * a Cycle0 or Cycle, whose resume calls resume1 to set the connections.
 */
package sav.z;

import java.io.IOException;

import sav.outfit.DataList;

class SetAConnection extends NodeRecursion {
    // category, sense, resolution held by super
    boolean bResult;
    DataList lAss;
    Attendant att;

    /** Generic version */
    SetAConnection(Node n0, int category, int resolution, DataList lAss) throws IOException {
        super(n0, category, resolution);
        this.lAss = lAss;
        att = new Attendant(lAss);
        start();
    }

    /** Complete version */
    SetAConnection(Node n0, Node n, int category, int sense, int resolution, DataList lAss) throws IOException {
        super(n0, n, category, sense, resolution);
        this.lAss = lAss;
        att = new Attendant(lAss);
        start();
    }

    class Attendant extends NodeIteratorAttendant {
        DataList ln = new DataList();

        Attendant(DataList lAss) {
            // The non-null conNode of each association is gathered once, so store and
            // Memory.control reuse the same node list.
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

    void run0(Node n0) throws IOException {
        // control node for blocking and deployment
        if (n0.deploy() == 0) {
            return;
        }
        new Cycle0(n0);
    }

    void run(Node n0, Node n) throws IOException {
        // control nodes for blocking and deployment
        if (n0.deploy() == 0 || n.deploy() == 0) {
            return;
        }
        new Cycle(n0, n);
    }

    class Cycle0 extends NodeCycle0 {

        Cycle0(Node n0) throws IOException {
            this.n0 = n0;
            exec();
        }

        boolean init() throws IOException {
            ni.setAttendant(SetAConnection.this.att);
            return true;
        }

        void resume() throws IOException {
            if (n0.hasCriterion(SetAConnection.this.category, SetAConnection.this.resolution)) {
                resume1(ni, n0);
            }
        }

    }

    class Cycle extends NodeCycle {

        Cycle(Node n0, Node n) throws IOException {
            this.n0 = n0;
            this.n = n;
            exec();
        }

        boolean init() throws IOException {
            ni.setAttendant(SetAConnection.this.att);
            return true;
        }

        void resume() throws IOException {
            // The pair gets connections only when n0 is already a concept and meets the criterion
            // relative to n; super.resume still runs either way.
            if (n0.hasConcept() && n0.hasCriterion(n, SetAConnection.this.category, SetAConnection.this.resolution,
                    SetAConnection.this.sense)) {
                resume1(ni, n0);
            }
            super.resume();
        }

    }

    void resume1(NodeIterator ni, Node n0) throws IOException {
        Association ass = (Association) lAss.getFirst();
        while (lAss.hasCurrent()) {
            if (ass != null && ass.has()) {
                // The connection type is the list's type for the current entry, read before
                // getNext moves on.
                int con = lAss.getType();
                bResult |= n0.setConnect(con, ass.seeTrace, ass.seeNode, ass.category, ass.sense, ass.resolution);
                // The cast relies on init having installed this Attendant on the iterator.
                Memory.control(ni.oMem, n0, ((Attendant) ni.att).ln);
            }
            ass = (Association) lAss.getNext();
        }
    }

}
