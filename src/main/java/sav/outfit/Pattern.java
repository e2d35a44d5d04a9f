/*
 * Builds a tree of nodes from report text and keeps a trace, which is the list of nodes from the
 * root down to the current selection. The map method fills the tree through NodesCreator, and step
 * cuts the trace back. The items, init and path methods all work from the last node in the trace.
 */
package sav.outfit;

import java.util.Enumeration;
import java.util.Vector;

class Pattern
{
	Node root;
	Vector trace;

	Pattern( String name)
	{
		root = new Node( name);
		trace = new Vector();
		trace.add( root);
	}

	void setRoot( Node root)
	{
		this.root = root;
	}
	Node getRoot()
	{
		return root;
	}
	void map( String report)
	{
		map( report, root);
	}
	void map( String report, Node n)
	{
		try {
			NodesCreator nc = new NodesCreator();
			int pos = nc.create( n, report);
			// Each create call returns the last position it consumed, and the loop resumes one
			// past it. Indexing beyond the text throws StringIndexOutOfBoundsException, which ends
			// mapping quietly and keeps the nodes made so far.
			for( int length = report.length(); ++pos < length; pos = nc.create( n, report, pos));
		} catch( StringIndexOutOfBoundsException e) {}
	}
	Vector items()
	{
		Vector result = new Vector();
		Node n = (Node)trace.lastElement();
		for( Enumeration en = n.children(); en.hasMoreElements();){
			result.add( en.nextElement().toString());
		}
		return result;
	}

	void step( int n)
	{
		if( n == 0){
			trace = new Vector();
			trace.add( root);
			return;
		}
		int size = trace.size();
		// Keeps only the first n nodes: with a trace of size 4, step(2) removes indexes 3 and 2.
		for( int i=size-1; i>=n; i--) trace.remove( i);
	}
	/*
	* trace last element (Node) should exist then
	*/
	void init( String name)
	{
		Node n = (Node)trace.lastElement();
		Enumeration en = n.children();
		Node n1 = null;
		while( en.hasMoreElements()){
			n1 = (Node)en.nextElement();
			String s = n1.toString();
			if( s.equals( name)) break;
		}
		// If no child matches, the last child is pushed, or null when there are no children.
		trace.add( n1);
	}
	/*
	* trace last element (Node) should exist then
	*/
	String path()
	{
		Node n = (Node)trace.lastElement();
		Object os[] = n.getPath();
		StringBuffer sb = new StringBuffer();
		// Starts at 1 so the root name is left out: for the nodes root, a, b it returns "a:b".
		for( int i=1; i<os.length; i++){
			String s = os[i].toString();
			if( i > 1) sb.append( ":");
			sb.append( s);
		}
		return sb.toString();
	}
}
