/*
 * Collects, for a start node or a start/target pair, the nodes reached through each connection
 * type listed in lAss, keeping one result slot per lAss entry in lResult. Both constructors build
 * lResult and the Attendant before calling start(), because the cycles read both through shared
 * fields. Cycle0 and Cycle check concept and criterion on each visited node and hand qualifying
 * nodes to init1, which fills or updates the matching result slots.
 */
package sav.z;

import java.io.IOException;

import sav.outfit.DataList;

class GetConnectionList extends NodeRecursion {
	DataList	lAss;
	DataList	lResult;
	Attendant	att;
	//---------------------------------------------------------------
	GetConnectionList(Node n0, int category, int resolution, DataList lAss) throws IOException {
		super(n0, category, resolution);
		this.lAss = lAss;
		// lResult must hold exactly as many entries as lAss, in the same order, because init1
		// advances both lists in step.
		lResult = createNullList(lAss);
		att = new Attendant(lAss, lResult);
		start();
	}
	//---------------------------------------------------------------
	GetConnectionList(Node n0, Node n, int category, int sense, int resolution, DataList lAss) throws IOException {
		super(n0, n, category, sense, resolution);
		this.lAss = lAss;
		lResult = createNullList(lAss);
		att = new Attendant(lAss, lResult);
		start();
	}
	//---------------------------------------------------------------
	DataList createNullList(DataList lAss) {
		DataList	ln = new DataList();
		lAss.getFirst();
		while (lAss.hasCurrent()) {
			ln.add(lAss.getTypes(), null);
			lAss.getNext();
		}
		return ln;
	}
	//===============================================================
	class Attendant extends NodeIteratorAttendant {
		DataList	ln = new DataList();
		//-----------------------------------------------------------
		Attendant(DataList lAss, DataList lResult) {
			Association	ass = (Association)lAss.getFirst();
			while (lAss.hasCurrent()) {
				if (ass != null && ass.conNode != null)	ln.add(ass.conNode);
				ass = (Association)lAss.getNext();
			}
			Node	node = (Node)lResult.getFirst();
			while (lResult.hasCurrent()) {
				if (node != null)	ln.add(node);
				node = (Node)lResult.getNext();
			}
		}
		//-----------------------------------------------------------
		void store() throws IOException {
			// Every entry in ln is non-null, because the constructor skips null associations, null
			// conNodes and null result slots.
			Node	node = (Node)ln.getFirst();
			while (ln.hasCurrent()) {
				node.store();
				node = (Node)ln.getNext();
			}
		}
	}
	//---------------------------------------------------------------
	void run0(Node nn0) throws IOException {
		// A cycle is started only when deploy() returns nonzero for the node, or for both nodes in
		// run.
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
			// Attaching att lets init1 reach the Attendant's node list through ni.att.
			ni.setAttendant(att);
			if (n0.hasConcept(lAss.commonType)
			&& n0.hasCriterion(category, resolution))	init1(ni, n0);
			// Always returns true whether or not the node matched; Has and HasConnection instead
			// return false once a result is found.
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
			ni.setAttendant(att);
			if (n0.hasConcept(lAss.commonType)
			&& n0.hasCriterion(n, category, resolution, sense))	init1(ni, n0);
			return true;
		}
	}
	//===============================================================
	void init1(NodeIterator ni, Node n0) throws IOException {
		// lResult is reset here and then advanced once per association, so resNode stays paired
		// with the current lAss entry.
		lResult.init();
		Association	ass = (Association)lAss.getFirst();
		while (lAss.hasCurrent()) {
			Node	resNode = (Node)lResult.getNext();
			int	connect = lAss.getType();
			Node	conn = n0.getConnect(connect);
			if (conn != null) {
				boolean	complete = true;
				// Only connection type 57 keeps complete true; for example, type 56 passes false
				// to conn.get and to resNode.set.
				if (connect != 57)	complete = false;
				if (ass != null && ass.has())	conn = conn.get(ass.seeTrace, ass.seeNode, ass.category, 120, ass.sense, 0, ass.resolution, complete, ass.complete);
				if (conn != null) {
					// A slot gets a new node only on the first match; later matches for the same
					// entry reuse it.
					if (resNode == null) {
						resNode = new Hub().node;
						lResult.update(resNode);
					}
					// Three cases: no association uses 56, 64, 0; an association without criteria
					// uses its own category, sense and resolution; a filtered association uses 56,
					// 64, 0 plus the complete flag.
					if (ass == null)	resNode.set(conn, 56, 64, 0);
					else if (!ass.has())	resNode.set(conn, ass.category, ass.sense, ass.resolution);
					else	resNode.set(conn, 56, 64, 0, complete);
				}
				// Runs for every existing connection, even when the conn.get filter left nothing
				// to set.
				Memory.control(ni.oMem, n0, ((Attendant)ni.att).ln, lResult);
			}
			ass = (Association)lAss.getNext();
		}
	}
}
