/*
 * Computes the common subtree of two nodes as a new tree in a private hub. Both constructors run
 * start, which calls the recursive exec only when the two roots correlate. exec aligns the pair by
 * index type and, for mark 37, by degree. It pairs children by mark, recurses, and attaches each
 * non-empty result. It can then copy a one-sided mark-56 connection, and finally collapses or
 * finalizes the result. nResult stays null when nothing is shared.
 */
package sav.z;

import java.io.IOException;

/**
 * Builds, in a hub of its own, the tree of what node0 and node have in common under category,
 * sense and resolution. nResult is its root, or null when the two share nothing.
 */
class Get
{
    int category;
    int sense0;
    /**
     * The two-node constructor overwrites sense. The one-node form keeps 64 for sense and leaves
     * sense0 and resolution0 at 0, with both complete flags false.
     */
    int sense = 64;

    Node node0;
    Node node;

    int resolution0;
    int resolution;


    /**
     * Each Get has its own Hub, and every node that exec creates belongs to it, apart from the
     * inputs.
     */
    Hub hub = new Hub();
    Node nResult;

    boolean complete0 = false;
    boolean complete = false;


    /**
     * With no second node, n0 is taken against itself.
     */
    Get(Node n0, int c, int r) throws IOException
    {
        node0 = n0;
        node = n0;
        category = c;
        resolution = r;

        start();
    }

    Get(Node n0, Node n, int c, int s0, int s, int r0, int r, boolean tf0, boolean tf) throws IOException
    {
        node0 = n0;
        node = n;
        category = c;
        sense0 = s0;
        sense = s;
        resolution0 = r0;
        resolution = r;
        complete0 = tf0;
        complete = tf;

        start();
    }


    void start() throws IOException
    {
        if (node0.correlates(node))
            nResult = exec(node0, node);
    }


    /**
     * Stores the result node being built when the iterator stores under memory pressure, and
     * leaves it marked changed.
     */
    class Attendant extends NodeIteratorAttendant
    {
        Node attended;

        Attendant(Node n)
        {
            this.attended = n;
        }

        void store() throws IOException
        {
            attended.store();
            attended.changed = true;
            attended.size = 0;
        }

    } // Attendant


    void run(Node n0, Node n) throws IOException
    {
        if (n0.deploy() != 0 && n.deploy() != 0)
            exec(n0, n);
    }


    Node exec(Node n0, Node n) throws IOException
    {
        // A node that deploys to 0 has no common subtree, so the whole branch yields null.
        if (n0.deploy() == 0 || n.deploy() == 0)
            return null;

        // bring both nodes to the same index type
        if (n0.nextType < n.nextType)
        {
            n = n.getIndex(n0.notation);
            if (n == null || n.deploy() == 0)
                return null;
        }
        else if (n0.nextType > n.nextType)
        {
            n0 = n0.getIndex(n.notation);
            if (n0 == null || n0.deploy() == 0)
                return null;
        }

        // For mark 37 nodes the deeper side is lowered by the degree gap. For example, degrees 2
        // and 5 give n = n.getFooting(3).
        if (n0.mark == 37)
        {
            int cDegree0 = n0.getDegree();
            int cDegree = n.getDegree();

            if (cDegree0 < cDegree)
            {
                n = n.getFooting(cDegree - cDegree0);
                if (n == null)
                    return null;
            }
            else if (cDegree0 > cDegree)
            {
                n0 = n0.getFooting(cDegree0 - cDegree);
                if (n0 == null)
                    return null;
            }
        }

        // The result node takes n0's notation and is marked changed. The attendant is registered
        // before any recursion, so a store under memory pressure saves this partly built node.
        NodeIterator ni = new NodeIterator(n0, n, category);
        Node n1 = new Node(hub, n0.notation);
        n1.changed = true;
        ni.setAttendant(new Attendant(n1));

        // The result gets a concept only when the pair meets the get-criterion under both
        // resolutions and both senses.
        if (n0.hasGetCriterion(n, category, resolution0, resolution, sense0, sense))
            n1.setConcept();

        // When n0 has fewer entries, each iterated node is treated as n0's child and its partner
        // is looked up by mark in n. Otherwise the roles swap.
        if (n0.count < n.count)
        {
            for (Node nn0 = null; ni.hasNext();)
            {
                nn0 = ni.nextNode();

                // With both complete flags set, once the result already has a concept its mark-56
                // children are skipped.
                if (complete0 && complete)
                    if (nn0.mark == 56 && n1.hasConcept())
                        continue;

                Node nn = n.getIndex(nn0.mark);
                if (nn == null)
                    continue;

                // Children with no common subtree return null and are left out, so the result
                // holds only shared branches.
                Node nn1 = exec(nn0, nn);
                if (nn1 != null)
                {
                    n1.setIndex(nn0.mark, nn1);
                }
            }
        }
        else
        {
            for (Node nn = null; ni.hasNext();)
            {
                nn = ni.nextNode();

                if (complete0 && complete)
                    if (nn.mark == 56 && n1.hasConcept())
                        continue;

                Node nn0 = n0.getIndex(nn.mark);
                if (nn0 == null)
                    continue;

                Node nn1 = exec(nn0, nn);
                if (nn1 != null)
                {
                    n1.setIndex(nn0.mark, nn1);
                }
            }
        }

        // This copies n0's mark-56 connection when only n0 has one. The low six bits of sense must
        // equal 56: for example, sense 120 (0x78) gives 56 and passes, while the default 64 gives
        // 0 and skips.
        if (n.hasCriterion(category, resolution))
            if ((sense & 0x3f) == 56 && n0.hasConnect(56) && !n.hasConnect(56))
                if (!complete0 || !n1.hasConcept())
                {
                    Node nn0 = n0.getIndex(56);

                    if (nn0 != null)
                    {
                        Node nn1 = new Node(hub);
                        nn1.set(nn0, 56, sense0, resolution0, complete0);
                        n1.setIndex(56, nn1);
                    }
                }

        // This is the mirror case: n's mark-56 connection is copied, tested with sense0 and
        // resolution0, and built with sense, resolution and complete.
        if (n0.hasCriterion(category, resolution0))
            if ((sense0 & 0x3f) == 56 && n.hasConnect(56) && !n0.hasConnect(56))
                if (!complete || !n1.hasConcept())
                {
                    Node nn = n.getIndex(56);

                    if (nn != null)
                    {
                        Node nn1 = new Node(hub);
                        nn1.set(nn, 56, sense, resolution, complete);
                        n1.setIndex(56, nn1);
                    }
                }

        Memory.control(ni.oMem, n0, n, n1);

        // An empty result returns null, so the caller attaches nothing.
        if (n1.count == 0)
            return null;

        // A single entry whose key equals the node's own notation is replaced by its descendant,
        // detached from its ancestor. Any other non-empty result gets its power defined.
        if (n1.count == 1 && n1.notation == n1.first)
        {
            n1 = n1.descendant;
            n1.ancestor = null;
        }
        else
            n1.definePower();

        return n1;
    }


}
