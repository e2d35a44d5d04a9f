/*
 * Clears or deletes connections on every node of a tree whose concept matches the list's common
 * type and whose criterion holds. The walk is either single-node or paired, and in both the list
 * drives init1. Each entry's type names a connection kind, and its association, when present,
 * narrows the match. The nodes linked by these associations are gathered by an Attendant so
 * Memory.control can see them. Children whose count drops to zero are freed and unmarked, just as
 * in the concept-clearing walk.
 */
package sav.z;

import java.io.IOException;

import sav.outfit.DataList;

class ClearConnection extends NodeRecursion {
	DataList lAss;
	boolean bResult;
	Attendant att;
	/**
	 * When false, init1 calls clearConnect for each entry; when true, it calls deleteConnect.
	 */
	boolean delete;
	
	ClearConnection(Node n, int ca, int re, DataList lAss) throws IOException {
		super(n, ca, re);
		this.lAss = lAss;
		att = new Attendant(lAss);
		start();
	}
	
	ClearConnection(Node n0, Node n, int ca, int se, int re, DataList lAss) throws IOException {
		super(n0, n, ca, se, re);
		this.lAss = lAss;
		att = new Attendant(lAss);
		start();
	}
	
	ClearConnection(Node n, int ca, int re, DataList lAss, boolean delete) throws IOException {
		super(n, ca, re);
		this.lAss = lAss;
		this.delete = delete;
		att = new Attendant(lAss);
		start();
	}
	
	ClearConnection(Node n0, Node n, int ca, int se, int re, DataList lAss, boolean delete) throws IOException {
		super(n0, n, ca, se, re);
		this.lAss = lAss;
		this.delete = delete;
		att = new Attendant(lAss);
		start();
	}
	
	class Attendant extends NodeIteratorAttendant {
		DataList ln = new DataList();
		
		Attendant(DataList lAss) {
			// Collects the conNode of each association that has one; null associations and those
			// without a node are skipped.
			Association ass = (Association) lAss.getFirst();
			while (lAss.hasCurrent()) {
				if (ass != null && ass.conNode != null) ln.add(ass.conNode);
				ass = (Association) lAss.getNext();
			}
		}

		/**
		 * Calls store on every collected node, in list order.
		 */
		void store() throws IOException {
			Node nn = (Node) ln.getFirst();
			while (ln.hasCurrent()) {
				nn.store();
				nn = (Node) ln.getNext();
			}
		}
	}
	
	void run0(Node n) throws IOException {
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
			// Attaching att lets init1 reach the collected nodes through ni.att.
			ni.setAttendant(att);		

			if (n0.hasConcept(lAss.commonType) && n0.hasCriterion(category, resolution)) init1(ni, n0);
			return true;
		}

		boolean follow() throws IOException {
			run0(nn0);			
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
		Cycle(Node n0, Node n) throws IOException {
			this.n0 = n0; this.n = n;
			exec();
		}
		
		boolean init() throws IOException {
			ni.setAttendant(att);

			if (n0.hasConcept(lAss.commonType) && n0.hasCriterion(n, category, resolution, sense)) init1(ni, n0);
			return true;
		}

		boolean follow() throws IOException {
			run(nn0, nn);
			// Frees a child left with count zero and drops its mark from n0.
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
	
	void init1(NodeIterator ni, Node n) throws IOException {
		Association ass = (Association) lAss.getFirst();
		int k;
		// A null association passes only type k; otherwise its trace, node, category, sense and
		// resolution are passed as well. bResult records whether any call returned true.
		while (lAss.hasCurrent()) {	// по списку критериев связи
			k = lAss.getType();
			if (ass == null) 
				if (!delete) bResult |= n.clearConnect(k); 
				else bResult |= n.deleteConnect(k);
			else
				if (!delete) {
					bResult |= n.clearConnect(k, ass.seeTrace, ass.seeNode, ass.category, ass.sense, ass.resolution);
				} else bResult |= n.deleteConnect(k, ass.seeTrace, ass.seeNode, ass.category, ass.sense, ass.resolution);
			
			// Stops once n's count is zero; otherwise Memory.control receives the iterator's
			// memory, n and the collected nodes after each entry.
			if (n.count == 0) break;
			Memory.control(ni.oMem, n, ((Attendant) ni.att).ln);
			ass = (Association) lAss.getNext();
		}
	}
}
