/*
 * Walks a node tree and, on matching nodes, clears the concept when yes is true or sets it when
 * yes is false. Each constructor runs start at once, so the result is ready when construction
 * returns. start picks a single-tree walk (Cycle0) or a paired walk (Cycle) over two correlated
 * trees.
 */
package sav.z;

import java.io.IOException;

/**
 * Clears or sets the concept on the nodes of one tree, or of two correlated trees walked in
 * parallel; bResult tells whether any node changed.
 */
class ExtendClass extends NodeRecursion
{

    /**
     * Each clear or set call's result is ORed in, so once true it stays true for the rest of the
     * walk.
     */
    boolean bResult;
    boolean yes;


    /**
     * The single-tree form passes category 56 and resolution 0 to the base class and leaves node
     * unset, so start takes run0.
     */
    ExtendClass(boolean tf, Node n0) throws IOException { super(n0, 56, 0); yes = tf; start(); }
    ExtendClass(boolean e, Node n0, Node n, int c, int r) throws IOException { super(n0, n, c, r, 0); yes = e; start(); }


    void start() throws IOException
    {
        // A second node equal to node0 counts as no second node. With a distinct node, a category
        // of 56 or more, or trees that do not correlate, nothing is walked and bResult stays
        // false.
        if (node == null || node == node0)
            run0(node0);
        else if (category < 56 && node0.correlates(node))
            run(node0, node);
    }

    void run0(Node n0) throws IOException
    {
        // A node that deploys to 0 is not walked at all.
        if (n0.deploy() != 0)
            new Cycle0(n0);
    }

    void run(Node n0, Node n) throws IOException
    {
        if (n0.deploy() != 0 && n.deploy() != 0)
            new Cycle(n0, n);
    }

    class Cycle0 extends NodeRecursion.NodeCycle0
    {
        Cycle0(Node n0) throws IOException { this.n0 = n0; exec(); }


        boolean init() throws IOException
        {
            // The single-tree walk acts only on nodes carrying mark 56.
            if (n0.hasMark(56))
            {
                if (yes)
                    bResult |= n0.clearConcept();
                else
                    bResult |= n0.setConcept();
            }

            return true;
        }
    } // Cycle0

    class Cycle extends NodeRecursion.NodeCycle
    {
        Cycle(Node n0, Node n) throws IOException { this.n0 = n0; this.n = n; exec(); }


        boolean init() throws IOException
        {
            // The paired walk acts only where n0 already has a concept and meets the criterion
            // against the partner node n under the walk's category, resolution and sense.
            if (n0.hasConcept() && n0.hasCriterion(n, category, resolution, sense))
            {
                if (yes)
                    bResult |= n0.clearConcept();
                else
                    bResult |= n0.setConcept();
            }

            return true;
        }
    } // Cycle

}
