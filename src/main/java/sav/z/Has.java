/*
 * Answers whether node n0 relates to node n under a category, sense and resolution, leaving the
 * answer in bResult. When sense0 masks to 56 with sense 64 and resolution 0, the two nodes and the
 * two senses are swapped before start(), so the search runs from n toward n0.
 */
package sav.z;

import java.io.IOException;

class Has extends NodeRecursion {
	int		sense0;

	boolean	bResult;
	//---------------------------------------------------------------
	Has(Node n0, Node n, int category, int sense0, int sense, int resolution) throws IOException {
		super(n0, n, category, sense, resolution);
		this.sense0 = sense0;
		if ((sense0 & 0x3f) == 56 && sense == 64 && resolution == 0) {
			node0 = n;	
			node = n0;
			this.sense = sense0;
			this.sense0 = sense;
		}
		start();
	}
	//---------------------------------------------------------------
	void run0(Node nn0) throws IOException {
		// With a single node the answer is just whether it deploys.
		if (nn0.deploy() != 0)	bResult = true;
		else	bResult = false;
	}
	//---------------------------------------------------------------
	void run(Node nn0, Node nn) throws IOException {
		if (nn0.deploy() != 0 && nn.deploy() != 0)	new Cycle(nn0, nn);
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
			&& n0.hasCriterion(n, category, resolution, sense))	bResult = true;
			// Returning false once bResult is set stops this cycle from continuing after the first
			// match.
			return !bResult;
		}
		//-----------------------------------------------------------
		boolean follow() throws IOException {
			run(nn0, nn);
			// Stops following further nodes as soon as a nested search has set the result.
			if (bResult)	return false;	
			return true;
		}
	}
}
