/*
 * Checks whether a node, alone or relative to a target node, satisfies every association in lAss.
 * Each matching visited node is passed to init1, which returns only the associations it still
 * fails. An empty remainder sets bResult, and once it is set the init, follow and resume steps of
 * the cycles stop. The Attendant collects the conNodes of the associations so their store() can be
 * called.
 */
package sav.z;

import java.io.IOException;

import sav.outfit.DataList;

class HasConnection extends NodeRecursion {
	DataList	lAss;
	boolean		bResult;
	Attendant	att;
	//---------------------------------------------------------------
	HasConnection(Node n0, int category, int resolution, DataList lAss) {
		super(n0, category, resolution);
		this.lAss = lAss;
		att = new Attendant(lAss);
	}
	//---------------------------------------------------------------
	HasConnection(Node n0, Node n, int category, int sense, int resolution, DataList lAss) throws IOException {
		super(n0, n, category, sense, resolution);
		this.lAss = lAss;
		att = new Attendant(lAss);
		start();
	}
	//===============================================================
	class Attendant extends NodeIteratorAttendant {
		/**
		 * Holds the non-null conNode of every non-null association, for store() and for
		 * Memory.control in init1.
		 */
		DataList	ln = new DataList();
		//-----------------------------------------------------------
		Attendant(DataList lAss) {
			Association	ass = (Association)lAss.getFirst();
			while (lAss.hasCurrent()) {
				if (ass != null && ass.conNode != null)	ln.add(ass.conNode);
				ass = (Association)lAss.getNext();
			}
		}
		//-----------------------------------------------------------
		void store() throws IOException {
			Node	node = (Node)ln.getFirst();
			while (ln.hasCurrent()) {
				node.store();	
				node = (Node)ln.getNext();
			}
		}
	}
	//---------------------------------------------------------------
	void run0(Node nn0) throws IOException {
		if (nn0.deploy() != 0)	new Cycle0(nn0, lAss);
	}
	//---------------------------------------------------------------
	void run(Node nn0, Node nn) throws IOException {
		if (nn0.deploy() != 0 && nn.deploy() != 0)	new Cycle(nn0, nn, lAss);
	}
	//===============================================================
	class Cycle0 extends NodeCycle0 {
		/**
		 * Shadows the outer lAss; init replaces it with the narrowed remainder for this cycle
		 * only, while run0 and run start new cycles from the outer, unnarrowed list.
		 */
		DataList	lAss;
		//-----------------------------------------------------------
		Cycle0(Node n0, DataList lAss) throws IOException {
			this.n0 = n0;
			this.lAss = lAss;
			exec();
		}
		//-----------------------------------------------------------
		boolean init() throws IOException {
			ni.setAttendant(att);
			if (n0.hasConcept(lAss.commonType)
			&& n0.hasCriterion(category, resolution)) {
				lAss = init1(ni, n0, lAss);
				// An empty remainder means this node satisfied every association, so the overall
				// answer becomes true.
				if (lAss.isEmpty())	bResult = true;
			}
			return !bResult;
		}
		//-----------------------------------------------------------
		boolean follow() throws IOException {
			// Recurses into the next node; returning !bResult ends the walk once any nested cycle
			// found a match.
			run0(nn0);
			return !bResult;
		}
	}
	//===============================================================
	class Cycle extends NodeCycle {
		DataList	lAss;
		//-----------------------------------------------------------
		Cycle(Node n0, Node n, DataList lAss) throws IOException {
			this.n0 = n0;
			this.n = n;
			this.lAss = lAss;
			exec();
		}
		//-----------------------------------------------------------
		boolean init() throws IOException {
			ni.setAttendant(att);
			if (n0.hasConcept(lAss.commonType)
			&& n0.hasCriterion(n, category, resolution, sense)) {
				lAss = init1(ni, n0, lAss);
				if (lAss.isEmpty())	bResult = true;
			}
			return !bResult;
		}
		//-----------------------------------------------------------
		boolean follow() throws IOException {
			run(nn0, nn);
			return !bResult;
		}
		//-----------------------------------------------------------
		void resume() throws IOException {
			// Once a match is found, the rest of the traversal is skipped.
			if (!bResult)	super.resume();
		}
	}
	//===============================================================
	DataList init1(NodeIterator ni, Node n0, DataList lAss) throws IOException {
		DataList	lAss1 = new DataList();
		Association	ass = (Association)lAss.getFirst();
		while (lAss.hasCurrent()) {
			int	connect = lAss.getType();
			if (ass == null) {
				if (!n0.hasMark(connect))	lAss1.add(connect, ass);
			} else {
				Node	n = n0.getConnect(connect);
				if (n == null 
				|| ass.has() && !n.has(ass.seeTrace, ass.seeNode, ass.category, 64, ass.sense, ass.resolution))
					lAss1.add(connect, ass);
				Memory.control(ni.oMem, n0, ((Attendant)ni.att).ln);
				Memory.control(ni.oMem, n0, ((Attendant)ni.att).ln);
			}
			ass = (Association)lAss.getNext();
		}
		return lAss1;
	}
}
