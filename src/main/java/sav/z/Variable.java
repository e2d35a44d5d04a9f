/*
 * Gives access to one named variable through the Association it shares with the session's VarHash
 * table, reading and writing within the inherited category. first, last, next and back walk the
 * values, using avalue as a cursor kept between calls. Writes convert strings through Session.cnc.
 * The zclass overloads first step into a class concept, act there, then call regain.
 */
package sav.z;

import java.io.IOException;
import java.util.Vector;

public class Variable extends ClassNavigation
{
	String name;
	/**
	 * The last value returned by first, last, next or back; null means the next walk starts again
	 * from an end.
	 */
	String avalue;
	
	Variable () {}
	
	/**
	 * The key in ss.vh drops the $ while name keeps it: "x" and "$x" both give name "$x" and key
	 * "x". A missing entry is created and registered, so values written here are seen through
	 * VarHash.
	 */
	Variable (Session ss, String name)
	{
		if (name.startsWith ("$"))
		{
			this.name = name;
			name = name.substring (1);
		}
		else this.name = new StringBuffer ("$").append (name).toString ();
		ass = (Association) ss.vh.h.get (name);
		if (ass == null)
		{
			ass = new Association ();
			ss.vh.h.put (name, ass);
		}
	}
	
	public VariableExtension ve ()
	{
		VariableExtension ve = new VariableExtension (this);
		ve.setCategory (category);
		return ve;
	}
	
	public String name ()
	{
		return name;
	}
	
	public String[] array () throws IOException
	{
		return array (category);
	}
	
	String[] array (int category) throws IOException
	{
		int count = (int) ass.power (category);
		String[] values = new String[count];
		Concept c = ass.getFirst (category);
		for (int n = 0; n < count; n++)
		{
			values[n] = c.toString ();
			c = ass.getNext (category);
		}
		return values;
	}
	
	public String value () throws IOException
	{
		return value (category);
	}
	
	String value (int category) throws IOException
	{
		Concept cnc = ass.getFirst (category);
		if (cnc == null) return null;
		return cnc.toString ();
	}
	
	/**
	 * Category 45 is used whatever the variable's own category is.
	 */
	public String term () throws IOException
	{
		// first term value of the variable without surrounding quotes
		String term = value (45);
		if (term == null) return null;
		if (term.startsWith ("'")) return	 term.substring (1, term.length()-1);
		return term;
	}
	
	public Vector values () throws IOException
	{
		return values (category);
	}
	
	Vector values (int category) throws IOException
	{
		int count = (int) ass.power (category);
		Vector values = new Vector (count);
		Concept c = ass.getFirst (category);
		for (int n = 0; n < count; n++)
		{
			values.add (c.toString ());
			c = ass.getNext (category);
		}
		return values;
	}
	
	public int size () throws IOException
	{
		return (int) ass.power (category);
	}
	
	public String first () throws IOException
	{
		return first (category);
	}
	
	String first (int category) throws IOException
	{
		return next (null, category);
	}
	
	public String last () throws IOException
	{
		return last (category);
	}
	
	String last (int category) throws IOException
	{
		Concept cnc = ass.getLast (category);
		if (cnc == null) avalue = null;
		else avalue = cnc.toString ();
		return avalue;
	}
	
	public String next (String value) throws IOException
	{
		return next (value, category);
	}
	
	String next (String value, int category) throws IOException
	{
		Concept cnc = null;
		if (value == null) cnc = ass.getFirst (category);
		else
		{
			// get places the association on the given value, so getNext continues after it and the
			// given value itself is not returned.
			ass.get (Session.cnc (value));
			cnc = ass.getNext (category);
		}
		if (cnc == null) avalue = null;
		else avalue = cnc.toString ();
		return avalue;
	}
	
	public String back (String value) throws IOException
	{
		return back (value, category);
	}
	
	String back (String value, int category) throws IOException
	{
		Concept cnc;
		if (value == null) cnc = ass.getLast (category);
		else
		{
			ass.get (Session.cnc (value));
			cnc = ass.getBack (category);
		}
		if (cnc == null) avalue = null;
		else avalue = cnc.toString ();
		return avalue;
	}
	
	public String next () throws IOException
	{
		return next (category);
	}
	
	/**
	 * Because each call starts from avalue, repeated calls walk all values. After the last one,
	 * avalue becomes null and the following call starts again from the first.
	 */
	String next (int category) throws IOException
	{
		Concept cnc = null;
		if (avalue == null) cnc = ass.getFirst (category);
		else
		{
			ass.get (Session.cnc (avalue));
			cnc = ass.getNext (category);
		}
		if (cnc == null) avalue = null;
		else avalue = cnc.toString ();
		return avalue;
	}
	
	public String back () throws IOException
	{
		return back (category);
	}
	
	String back (int category) throws IOException
	{
		Concept cnc;
		if (avalue == null) cnc = ass.getLast (category);
		else
		{
			ass.get (Session.cnc (avalue));
			cnc = ass.getBack (category);
		}
		if (cnc == null) avalue = null;
		else avalue = cnc.toString ();
		return avalue;
	}
	
	public String[] nextArray (String value, int size) throws IOException
	{
		return nextArray (value, size, category);
	}
	
	/**
	 * Unlike next(value), the starting value is included, since the walk begins at the concept get
	 * returns. At most size values are taken, and the array is trimmed when fewer exist.
	 */
	String[] nextArray (String value, int size, int category) throws IOException
	{
		String[] result = new String[size]; 
		Concept cnc = null;
		if (value == null) cnc = ass.getFirst (category);
		else cnc = ass.get (Session.cnc (value));
		int n = 0;
		while (cnc != null)
		{
			result[n] = cnc.toString ();
			if (++n == size) break;
			cnc = ass.getNext (category);
		}
		if (size > n)
		{
			String[] result1 = new String[n];
			System.arraycopy (result, 0, result1, 0, n);
			return result1;
		}
		return result;
	}
	
	// Association processing
	
	public void generalizeTo (Variable var) throws IOException
	{
		// With equal names, the one-argument branch1 handles this association alone.
		if (name ().equals (var.name ())) // the same association
		{
			branch1 (this.ass);
			return;
		}
		Association ass1 = var.ass;
		branch1 (this.ass, ass1);
	}

	/**
	 * Walks the category-45 values. A value for which hasCriterion(56) holds becomes a concept and
	 * loses its category-56 connections; one with category-56 connections is descended into
	 * recursively. Each con is matched by an uncon before getNext, so the walk resumes at the
	 * level where getFirst began.
	 */
	void branch1 (Association a) throws IOException
	{
		Concept c = a.getFirst (45);
		while (c != null) // by parent values
		{
			a.con ();
			if (a.hasCriterion (56)) // parent value is crit-crit
			{
				a.setConcept ();
				a.clearConnect (56);
			}
			else if (a.hasConnect (56))
			{
				a.con (56);
				branch1 (a);
				a.uncon ();
			}
			a.uncon ();
			c = a.getNext (45);
		}
	}

	public boolean has (String value) throws IOException
	{
		return ass.has (Session.cnc (value));
	}
	
	boolean has (String value, int category) throws IOException
	{
		return ass.has (Session.cnc (value), category);
	}

	/**
	 * Tests category 37, whatever the variable's category is.
	 */
	public boolean hasNumber () throws IOException
	{
		return ass.has (37);
	}

	public boolean isEmpty () throws IOException
	{
		return !ass.has ();
	}

	public void add (String value) throws IOException
	{
		ass.set (Session.cnc (value));
	}

	public void add (String[] array) throws IOException
	{
		for (int n = 0; n < array.length; n++)
		{
			ass.set (Session.cnc (array[n]));
		}
	}

	public void clear () throws IOException
	{
		ass.clear ();
	}

	public void remove (String value) throws IOException
	{
		ass.clear (Session.cnc (value));
	}

	/**
	 * Clears first, so earlier values are dropped rather than kept alongside the new one.
	 */
	public void set (String value) throws IOException
	{
		ass.clear ();
		ass.set (Session.cnc (value));
	}

	public void set (String[] array) throws IOException
	{
		ass.clear ();
		for (int n = 0; n < array.length; n++)
		{
			ass.set (Session.cnc (array[n]));
		}
	}

	/**
	 * With a zclass, the value goes under that class concept's category-56 connection, and regain
	 * follows; with a null zclass it acts on the variable directly.
	 */
	public void add (String zclass, String value) throws IOException
	{
		if (zclass != null)
			ass.con (Session.cnc (zclass)).con (56);
		ass.set (Session.cnc (value));
		if (zclass != null) ass.regain ();
	}

	public void add (String zclass, String[] array) throws IOException
	{
		if (zclass != null)
			ass.con (Session.cnc (zclass)).con (56);
		for (int n = 0; n < array.length; n++)
		{
			ass.set (Session.cnc (array[n]));
		}
		if (zclass != null) ass.regain ();
	}

	public void clear (String zclass) throws IOException
	{
		if (zclass != null)
			ass.con (Session.cnc (zclass)).con (56);
		ass.clear ();
			if (zclass != null) ass.regain ();
	}

	public void remove (String zclass, String value) throws IOException
	{
		if (zclass != null)
			ass.con (Session.cnc (zclass)).con (56);
		ass.clear (Session.cnc (value));
			if (zclass != null) ass.regain ();
	}
	
}
