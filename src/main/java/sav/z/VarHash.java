/*
 * Keeps named variables, each as an Association stored under its name without a leading $. It
 * forwards persistence and lifecycle calls to every entry. Values are set, appended, read back as
 * strings, arrays or vectors, and cleared per name. Strings that start with a digit are first
 * tried as numeric concepts.
 */
package sav.z;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import sav.exception.NonRecognizableNumberException;
import sav.outfit.Lexis;

class VarHash implements Lexis
{
	Hashtable h = new Hashtable ();
	
	void save () throws IOException
	{
		Enumeration e = h.elements ();
		while (e.hasMoreElements ())
		{
			Association a = (Association) e.nextElement ();
			a.save ();
		}
	}
	
	void store () throws IOException
	{
		Enumeration e = h.elements ();
		while (e.hasMoreElements ())
		{
			Association a = (Association) e.nextElement ();
			a.store ();
		}
	}
	
	/**
	 * Drops every variable that spec does not list, deleting both its association and its table
	 * entry, and does nothing when the table is empty. spec is moved by three con steps before has
	 * is checked, and regain is called once the scan ends.
	 */
	void restore (PromptAssociation spec) throws IOException
	{
		if (h.isEmpty ()) return;
		spec.con (56);
		spec.con (new Concept (3));
		spec.con (56);
		Enumeration k = h.keys ();
		while (k.hasMoreElements ())
		{
			String name = (String) k.nextElement ();
			if (spec.has (name)) continue;
			// delete the variable
			Association a = (Association) h.get (name);
			a.delete ();
			h.remove (name);
		}
		spec.regain ();
	}
	
	void regain ()
	{
		Enumeration e = h.elements ();
		while (e.hasMoreElements ())
		{
			Association a = (Association) e.nextElement ();
			a.regain ();
		}
	}
	
	/**
	 * Each association is deleted before the table is emptied, because after clear the entries can
	 * no longer be reached to delete them.
	 */
	void clear () throws IOException
	{
		Enumeration e = h.elements ();
		while (e.hasMoreElements ())
		{
			Association a = (Association) e.nextElement ();
			a.delete ();
		}
		h.clear ();
	}
	
	void open () throws IOException
	{
		Enumeration e = h.elements ();
		while (e.hasMoreElements ())
		{
			Association a = (Association) e.nextElement ();
			a.open ();
		}
	}
	
	void close () throws IOException
	{
		Enumeration e = h.elements ();
		while (e.hasMoreElements ())
		{
			Association a = (Association) e.nextElement ();
			a.close ();
		}
	}
	
	/**
	 * Replaces the values of name, creating the entry if it is absent. A value starting with a
	 * digit is tried as a number; if that throws NonRecognizableNumberException, or the value is
	 * empty, it is stored as text. value must not be null.
	 */
	void set (String name, String value) throws IOException
	{
		Association a = (Association) h.get (name);
		if (a == null)
		{
			a = new Association ();
			h.put (name, a);
		}
		else a.clear ();
		try
		{
			char q = value.charAt (0);
			if (q >= '0' && q <= '9')
			{
				a.set (new Concept (value, true)); // assemble the numeric value
				return;
			}
		}
		catch (IndexOutOfBoundsException exc) {} // zero length value
		catch (NonRecognizableNumberException exc) {} // it can not be number
		a.set (new Concept (value));
	}
	
	void set (String name, String[] value) throws IOException
	{
		Association a = (Association) h.get (name);
		if (a == null)
		{
			a = new Association ();
			h.put (name, a);
		}
		else a.clear ();
		int size = value.length;
		for (int n = 0; n < size; n++)
		{
			try
			{
				char q = value[n].charAt (0);
				if (q >= '0' && q <= '9')
				{
					a.set (new Concept (value[n], true)); // numeric value
					continue;
				}
			}
			catch (IndexOutOfBoundsException exc) {} // zero length value
			catch (NonRecognizableNumberException exc) {} // it can not be number
			a.set (new Concept (value[n]));
		}
	}
	
	String[] getArray (String name) throws IOException
	{
		return getArray (name, 56);
	}
	
	/**
	 * Reads power(category) values in getFirst/getNext order and returns null for an unknown name;
	 * the overloads without a category use 56.
	 */
	String[] getArray (String name, int category) throws IOException
	{
		Association a = (Association) h.get (name);
		if (a == null) return null;
		int count = (int) a.power (category);
		String[] values = new String[count];
		Concept c = a.getFirst (category);
		for (int n = 0; n < count; n++)
		{
			values[n] = c.toString ();
			c = a.getNext (category);
		}
		return values;
	}
	
	String get (String name) throws IOException
	{
		return get (name, 56);
	}
	
	String get (String name, int category) throws IOException
	{
		Association a = (Association) h.get (name);
		if (a == null) return null;
		return a.getFirst (category).toString ();
	}
	
	Vector getVector (String name) throws IOException
	{
		return getVector (name, 56);
	}
	
	Vector getVector (String name, int category) throws IOException
	{
		Association a = (Association) h.get (name);
		if (a == null) return null;
		int count = (int) a.power (category);
		Vector values = new Vector (count);
		Concept c = a.getFirst (category);
		for (int n = 0; n < count; n++)
		{
			values.add (c.toString ());
			c = a.getNext (category);
		}
		return values;
	}
	
	/**
	 * Empties the values but keeps the entry, unlike clear(), which deletes the associations and
	 * empties the table.
	 */
	void clear (String name) throws IOException
	{
		Association a = (Association) h.get (name);
		if (a == null) return;
		a.clear ();
	}
	
	int size (String name) throws IOException
	{
		Association a = (Association) h.get (name);
		if (a == null) return 0;
		// Counts values of all categories, whereas getArray counts only one category.
		return (int) a.power ();
	}
	
	/**
	 * Appends without clearing and stores val as given, with no numeric detection.
	 */
	void add (String name, Concept val) throws IOException
	{
		Association a = (Association) h.get (name);
		if (a == null)
		{
			a = new Association ();
			h.put (name, a);
		}
		a.set (val);
	}
	
}
