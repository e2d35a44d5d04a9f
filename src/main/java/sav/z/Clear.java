/*
 * Clears concepts across a node tree, recursing child by child. The single-node walk (Cycle0)
 * starts from one node, and the paired walk (Cycle) steps through two nodes side by side. Each
 * pass clears the current node when its criterion holds, then recurses into deployed children. A
 * child whose count falls to zero is freed and unmarked in its parent. bResult is shared by all
 * passes and records whether anything was cleared.
 */
package sav.z;

import java.io.IOException;

class Clear extends NodeRecursion {
	/**
	 * Set by OR-ing each clearConcept result, so a later false never resets an earlier true.
	 */
	boolean bResult;
	
	Clear(Node n, int ca, int re) throws IOException {
		super(n, ca, re);
		start();
	}
	
	Clear(Node n0, Node n, int ca, int se, int re) throws IOException {
		super(n0, n, ca, se, re);
		start();
	}

	void run0(Node n) throws IOException {
		// A node whose deploy() returns zero is skipped without recursion.
		if (n.deploy() != 0) new Cycle0(n);
	}
	
	void run(Node n0, Node n) throws IOException {
		if (n0.deploy() != 0 && n.deploy() != 0) new Cycle(n0, n);
	}
	
	class Cycle0 extends NodeCycle0 {
		Cycle0(Node n) throws IOException {
			n0 = n;
			exec();
		}
		
		boolean init() throws IOException {
			if (n0.hasCriterion(category, resolution)) bResult |= n0.clearConcept();
			return true;
		}

		boolean follow() throws IOException {
			run0(nn0);			
			// A child left with count zero is released: its address is freed and reset to -1 so it
			// is not freed twice, then its mark is dropped from n0.
			if (nn0.count == 0) {
				// здесь идет зачистка
				if (nn0.address >= 0) {
					nn0.hub.af.free(nn0.address);
					nn0.address = -1;
				}
				n0.clearMark(nn0.mark);
			}
			return true;
		}
	}
	
	class Cycle extends NodeCycle {
		Node startNode;
		
		Cycle(Node n0, Node n) throws IOException {
			this.n0 = n0; this.n = n; startNode = n0;
			exec();
		}
		
		void exec() throws IOException {
			// When nextType differs, the node with the higher value is replaced by its index entry
			// under the other's notation; a missing or undeployed entry ends the pass.
			if (n0.nextType < n.nextType) {
				n = n.getIndex(n0.notation);
				if (n == null) return;
				if (n.deploy() == 0) return;
			}
			else if (n0.nextType > n.nextType) {
				n0 = n0.getIndex(n.notation);
				if (n0 == null) return;
				if (n0.deploy() == 0) return;
			}
			
			// выравнивание степени вложенности узлов
			if (n0.mark == 37) {
				int d0 = n0.getDegree();
				int d = n.getDegree();
				if (d0 < d) {
					n = n.getFooting(d - d0);
					if (n == null) return;
				}
				else if (d0 > d) {
					n0 = n0.getFooting(d0 - d);
					if (n0 == null) return;
				}
			}
			// /выравнивание
			ni = new NodeIterator(n, category);
			ni.node0 = n0;
			if (!init()) return;
			
			while(ni.hasNext()) {
				nn = ni.nextNode();
				// Each child of n is paired with n0's child of the same mark; children without a
				// match are skipped.
				nn0 = n0.getIndex(nn.mark);
				if (nn0 == null) continue;
				if (!follow()) break;
			}
			resume();
		}
		
		boolean init() throws IOException {
			if (!n0.hasConcept() || !n0.hasCriterion(n, category, resolution, sense)) return true;

			bResult |= n0.clearConcept();
			return true;
		}

		boolean follow() throws IOException {
			run(nn0, nn);
			
			if (nn0.count == 0) {
				// здесь идет зачистка
				if (nn0.address >= 0) {
					nn0.hub.af.free(nn0.address);
					nn0.address = -1;
				}
				n0.clearMark(nn0.mark);
				// If exec moved n0 away from the node it started with, the trace from that start
				// node to n0 is cleared too.
				if (startNode != n0) {
					Trace t = n0.defTrace(startNode);
					startNode.clearTrace(t);
				}
			}
			return true;
		}
		
		void resume() throws IOException {
			// The pass continues only when n meets the criterion and lacks connection 56, n0 has
			// it, and the low six bits of sense equal 56. n0's entry 56 is then walked alone with
			// category 56 and sense 64, and both values are restored afterwards.
			if (!n.hasCriterion(category, resolution) || n.hasConnect(56) || 
					(sense & 0x3f) != 56 || !n0.hasConnect(56)) return;
			nn0 = n0.getIndex(56);
			int ca = category;
			category = 56;
			int se = sense;
			sense = 64;
			run0(nn0);
			category = ca;
			sense = se;
			if (nn0.count == 0) {
				// здесь идет зачистка
				if (nn0.address >= 0) {
					nn0.hub.af.free(nn0.address);
					nn0.address = -1;
				}
				n0.clearMark(nn0.mark);
			}
			if (startNode != n0) {
				Trace t = n0.defTrace(startNode);
				startNode.clearTrace(t);
			}
		}
	}	
}
