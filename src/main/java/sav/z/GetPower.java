/*
 * Counts nodes that meet a criterion during a traversal from node0, or from node0 toward node.
 * start() first reads node0's stored power; that value is kept when it is zero, when the
 * single-node query has category 56 or more with resolution 0, or when the two nodes do not
 * correlate. In every other case the count is reset to zero and rebuilt by the cycles. Cycle can
 * also add a neighbour's stored power in place of descending further.
 */
package sav.z;

import java.io.IOException;

class GetPower extends NodeRecursion {
	long		lResult;
	//---------------------------------------------------------------
	GetPower(Node n0, int category, int resolution) throws IOException {
		super(n0, category, resolution);
		start();
	}
	//---------------------------------------------------------------
	GetPower(Node n0, Node n, int category, int sense, int resolution) throws IOException {
		super(n0, n, category, sense, resolution);
		start();
	}
	//---------------------------------------------------------------
	void start() throws IOException {
		lResult = node0.restorePower();
		// A stored power of zero ends the query at once with result 0, and no traversal takes
		// place.
		if (lResult == 0)	return;
		if (node == null || node == node0)	{
			// For example, category 56 with resolution 0 returns the stored value unchanged.
			if (category >= 56 && resolution == 0)	return;
			lResult = 0;
			run0(node0);
		} else if (node0.correlates(node))	{
			lResult = 0;
			run(node0, node);
		}
	}
	//---------------------------------------------------------------
	void run0(Node nn0) throws IOException {
		if (nn0.deploy() != 0)	new Cycle0(nn0);
	}
	//---------------------------------------------------------------
	void run(Node nn0, Node nn) throws IOException {
		if (nn0.deploy() != 0 && nn.deploy() != 0)	new Cycle(nn0, nn);
	}
	//===============================================================
	class Cycle0 extends NodeCycle0 {
		Cycle0(Node n0) throws IOException {
			this.n0 = n0;
			exec();
		}
		//-----------------------------------------------------------
		boolean init() throws IOException {
			// Each visited node that meets the criterion adds one to the count.
			if (n0.hasCriterion(category, resolution))	lResult++;
			return true;
		}
	}
	//===============================================================
	class Cycle extends NodeCycle {
		Cycle(Node n0, Node n) throws IOException {
			this.n0 = n0;
			this.n = n;
			exec();
		}
		//-----------------------------------------------------------
		boolean init() throws IOException {
			if (n0.hasConcept() 
			&& n0.hasCriterion(n, category, resolution, sense))	lResult++;
			return true;
		}
		//-----------------------------------------------------------
		void resume() throws IOException {
			// Only the low six bits of sense are compared. For example, sense 120 (0x78) masks to
			// 56 and is handled below, while sense 64 masks to 0 and falls through to the normal
			// resume.
			if ((sense & 0x3f) != 56) {
				super.resume();
				return;
			}
			// Instead of descending further, adds the stored power of n0's index-56 node, but only
			// if n meets the criterion, n has no 56 connection and n0 has one.
			if (n.hasCriterion(category, resolution)
			&& !n.hasConnect(56)
			&& n0.hasConnect(56))	lResult += n0.getIndex(56).restorePower();
		}
	}
}
