/*
 * Builds a table in memory from elements found along a path, one row per element with the element
 * name in the first cell. The first call creates the head row, and columns are then added as new
 * attribute names appear. Attribute values are wrapped in single quotes, with inner single quotes
 * turned into double quotes. "_N" and "_T" are renamed to X.N and X.T. fileName and className
 * derive the table's file name and class name from the path.
 */
package sav.z;

import java.io.File;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Plane that collects element names and their attributes as rows of a table;
 * the head row holds the class name followed by the attribute names.
 */

class KPlane extends Plane {
    
	KPlane(File folder, Vector path) {
		super(folder, path);
	}

	/**
	 * Rows with a null name are text rows. The result is always -1.
	 */
	int addRow(String text, String name, Attributes atts) {
		if (name == null) addRow(text);
		else addRow(name, atts);
		return -1;
	}

	void addRow(String text) {
		Vector row;

		row = new Vector();
		row.addElement(text);

		// The head is created with the first row, so a text row always follows it.
		if (table.size() == 0) {
			head = new Vector();
			String s = className();
			head.addElement(s);
			table.addElement(head);
		}

		table.addElement(row);
	}

	void addRow(String name, Attributes atts) {
		Vector row, row1;
		int apos, length, index;
		int width, height, i, j;
		String aname, avalue;
		row = new Vector();
		
		// The first element fixes the head's first attribute columns in its own attribute order.
		if (table.size() == 0) {
			head = new Vector(); String s = className();
			head.addElement(s); row.addElement(name);
			table.addElement(head); table.addElement(row);
			if (atts == null) return;
			length = atts.getLength();
			for (i = 0; i < length; i++) {
				aname = atts.getLocalName(i);
				if (aname.length() == 0) aname = atts.getQName(i);
				avalue = atts.getValue(i);	
				if (aname.equals("_N")) aname = X.N;
				else if (aname.equals("_T")) {
					aname = X.T;	avalue = avalue.replace('\'', '"');
					avalue ="'" + avalue + "'";
				}
				else {
					avalue = avalue.replace('\'', '"');
					avalue ="'" + avalue + "'";
				}
				head.addElement(aname); row.addElement(avalue);
			}
			return;
		}
		// An element without attributes is added only once per name; the search starts at 1 to
		// skip the head.
		if (atts == null || atts.getLength() == 0) {
			height = height();
			for (i = 1; i < height; i++) {
				row1 = (Vector)table.elementAt(i);
				String name1 = (String) row1.elementAt(0);
				if (name.equals(name1)) return;
			}

			row.addElement(name);
			table.addElement(row);
			return;		
		}

	  // The new row is padded with nulls to the head's width before values are placed.
	  row.addElement(name);	table.addElement(row);
		width = width(); apos = 1;

		for (j = 1; j < width; j++) row.addElement(null);
		length = atts.getLength();
		for (i = 0; i < length; i++) {
			aname = atts.getLocalName(i);
			if (aname.length() == 0) aname = atts.getQName(i);
			avalue = atts.getValue(i);
			if (aname.equals("_N")) aname = X.N;
			else if (aname.equals("_T")) {
				aname = X.T;	avalue = avalue.replace('\'', '"');
				avalue ="'" + avalue + "'";
			}
			else {
				avalue = avalue.replace('\'', '"');
				avalue ="'" + avalue + "'";
			}
			// The search starts at apos, so a name found only before apos gets a new column. A new
			// column extends only the head and this row, and earlier rows stay shorter than the
			// head.
			for (index = apos; index < width 
			&& !head.elementAt(index).equals(aname); index++);
			if (index == width) {
				width++;
				head.addElement(aname); row.addElement(avalue);
			}
			else row.setElementAt(avalue, index); 
			// apos advances only when the match is exactly at apos. E.g. with head [cls, a, b] and
			// attributes b then a, b lands at 2 and leaves apos at 1, then a lands at 1 and apos
			// becomes 2.
			if (index == apos) apos++;
		}
	}

	/**
	 * Joins the path with '-' and adds ".tab". A null root is skipped, e.g. [null, "a", "b"] gives
	 * "a-b.tab", but a lone null root gives "root.tab".
	 */
	String fileName() {
		int size = path.size(); StringBuffer sb = new StringBuffer();
		String root = (String) path.elementAt(0);
		if (root != null) sb.append(root);
		else if (size == 1) sb.append("root");
		for (int i = 1; i < size; i++) {
			if (sb.length() != 0) sb.append("-"); sb.append(path.elementAt(i));
		}
		sb.append(".tab");
		return sb.toString();
	}

	/**
	 * Same joining as fileName but with ':' and no extension, e.g. [null, "a", "b"] gives "a:b".
	 */
	String className() {
		int size = path.size(); StringBuffer sb = new StringBuffer();
		String root = (String) path.elementAt(0);
		if (root != null) sb.append(root);
		for (int i = 1; i < size; i++) {
			if (sb.length() != 0) sb.append(":"); sb.append(path.elementAt(i));
		}
		return sb.toString();
	}
}
