/*
 * Mirrors the children of one node tree into another and sets concepts on source nodes whose
 * counterpart meets a criterion of category, resolution and sense. Each constructor takes the hub
 * from the first node and calls start, which links both nodes and keeps the outcome in bResult.
 * run and run0 deploy the nodes and choose exec or exec0. Those walk the target's children, create
 * matching source children and recurse back through run or run0.
 */
package sav.z;

import java.io.IOException;

class Set {
    int category, sense, resolution;
    /**
     * complete defaults to false, so the generic constructor never skips children marked 56.
     */
    boolean bResult, complete = false;
    Node node0, node;
    Hub hub;

    /** Generic version */
    Set(Node n0, Node n, int category, int sense, int resolution) throws IOException {
        node0 = n0;
        node = n;
        this.category = category;
        this.sense = sense;
        this.resolution = resolution;
        hub = n0.hub;
        start();
    }

    /** Complete version */
    Set(Node n0, Node n, int category, int sense, int resolution, boolean complete) throws IOException {
        node0 = n0;
        node = n;
        this.category = category;
        this.sense = sense;
        this.resolution = resolution;
        this.complete = complete;
        hub = n0.hub;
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
        // When dst's only index entry is keyed by src's notation, that level is skipped and src is
        // matched against that child directly.
        if (dst.count == 1 && dst.first == src.notation) {
            Node chd;
            chd = dst.getIndex(src.notation);
            return run0(src, chd);
        }
        NodeIterator iterator = new NodeIterator(dst, category);
        iterator.node0 = src;
        boolean result = false;
        Node chd, newChd;
        while (iterator.hasNext()) {
            chd = iterator.nextNode();
            // skip marks out of given scope
            if (complete && chd.mark == 56 && dst.hasCriterion(category, resolution, sense)) {
                continue;
            }
            newChd = new Node(hub, src.notation);
            // The new child is attached before recursing and detached again if run0 reports no
            // change, so failed branches leave no empty nodes.
            src.setIndex(chd.mark, newChd);
            if (run0(newChd, chd)) {
                result = true;
            } else {
                src.clearIndex(chd.mark);
            }
        }
        if (dst.hasCriterion(category, resolution, sense)) {
            result |= src.setConcept();
        }
        return result;
    }

    boolean exec(Node src, Node dst) throws IOException {
        if (dst.count == 1 && dst.first == src.notation) {
            Node chd;
            chd = dst.getIndex(src.notation);
            return run(src, chd);
        }
        // A lower src gets an infix level and falls through to the merge below; a higher src
        // retries from its child keyed by dst's notation, which is created if missing.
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
        // Degrees 2 and 5 give infixFooting(3) and the merge continues; degrees 5 and 2 give
        // setFooting(3) and a retry from the returned node.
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
        boolean result = false;
        Node chd, chd1;
        while (iterator.hasNext()) {
            chd = iterator.nextNode();
            // skip marks out of given scope
            if (complete && chd.mark == 56 && dst.hasCriterion(category, resolution, sense)) {
                continue;
            }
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
        if (dst.hasCriterion(category, resolution, sense)) {
            result |= src.setConcept();
            if (complete && src.hasIndex(56)) {
                result |= src.clearConnect(56);
            }
        }
        return result;
    }

}
