/*
 * Wraps one value for a reflective object layer: a stored instance loaded from its .po file, a new
 * instance waiting to be saved, a literal parsed from text, or, with no value, the class itself.
 * Calls arrive as textual argument lists. poarg turns each argument into a PObject, type and
 * object supply the signature and the values, and reflection runs the constructor, method or
 * field. setResult then writes the outcome into the Association, registering any non-simple result
 * so it can be referred to as "@po class #name". save(true) raises the register counter before
 * writing, and remove lowers it and deletes the file only at zero.
 */
package sav.z;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import sav.exception.POException;

class PObject {
	POClass poc;
	String name;
	Object o;
	/**
	 * Set when the value may differ from its file; save writes the file only when this is set.
	 */
	boolean changed;
	static String MARK = "@po";
	// Invoke Method
	String method1;
	Class[] types1, types2;
	
	PObject(POClass poc) { this.poc = poc; }

	PObject(POClass poc, String name) throws Exception {
		this(poc);
		this.name = name;
		File poFile = new File(poc.dir, name + POClass.PO_EXT);
		FileInputStream fis = new FileInputStream(poFile);
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			o = ois.readObject();
			ois.close();
		} finally {
			fis.close();
		}
	}

	PObject(POClass poc, String name, Object o) {
		this(poc);
		this.name = name;
		this.o = o;
		changed = true; // Save
	}
	
	/**
	 * Literals are tried in this order: integer, double, quoted string with the quotes stripped,
	 * true or false in any case, and otherwise the text itself. So "3" gives Integer 3, "3.5"
	 * gives Double 3.5, and the quoted text "ab" gives ab.
	 */
	PObject(String name) {
		this.name = name;
		try {
			o = new Integer(name);
		} catch(NumberFormatException e) {
			try {
				o = new Double(name);
			} catch(NumberFormatException e1) {
				if(name.startsWith("\"")) // String
					o = name.substring(1,name.length()-1);
				else if(name.equalsIgnoreCase("true")) // Boolean
					o = new Boolean(true);
				else if(name.equalsIgnoreCase("false"))
					o = new Boolean(false);
				else
					o = name;
			}
		}
	}

	Object object() {
		if(o == null)
			return poc.c; // Constructor or Static Method
		else
			return o;
	}

	/**
	 * Literals report primitive types so that getMethod matches int, double and boolean
	 * parameters. A class-only PObject reports the type of a Class object, since object() then
	 * passes the Class itself.
	 */
	Class type() {
		if(poc == null) {
			if(o instanceof Integer) return Integer.TYPE;
			else if(o instanceof Double) return Double.TYPE;
			else if(o instanceof Boolean) return Boolean.TYPE;
			else return o.getClass();
		} else {
			if(o == null)
				return poc.c.getClass(); // Constructor or Static Method
			else
				return poc.c;
		}
	}
		
	public String toString() {
		if(poc.name == null)
			return poc.name;
		else if(name == null)
			return MARK + " " + poc.name;
		else
			return MARK + " " + poc.name + " #" + name;
	}

	/**
	 * The register counter is updated before the file is written. An unchanged value is not
	 * rewritten, and a PObject with no name is never stored.
	 */
	synchronized void save(boolean newpo) throws Exception {
		if(name == null) return;
		if(newpo) poc.reg(name);
		if(!changed) return;
		File poFile = new File(poc.dir, name + POClass.PO_EXT);
		FileOutputStream fos = new FileOutputStream(poFile);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(o);
			oos.close();
		} finally {
			fos.close();
		}
		changed = false;
	}

	/*
	 * remove()
	 * 
	 * Reference counter = 0; Physical deletion.
	 */
	synchronized void remove() throws Exception {
		// Reference counter == 0
		if(!poc.unreg(name)) return;
		File poFile = new File(poc.dir, name + POClass.PO_EXT);
		poFile.delete();
	}

	synchronized void invokeField(String field, Association result) throws Exception {
		test();
		// Only public fields are found, and with no instance (o null) only static fields can be
		// read.
		Field f = poc.c.getField(field);
		Object o1 = f.get(o);
		if(o1 == null) return;
		setResult(o1, result);
	}

	void test() throws Exception {
		if(poc.name == null)
			throw new POException("Unrecognized '" + MARK + " " + name + "'");
	}
	
	/**
	 * Strings and booleans go back as text and numbers as numeric concepts. Any other value is
	 * registered through the base and returned as its reference string.
	 */
	void setResult(Object o, Association result) throws IOException, Exception {
		PObject po1;
		if(o instanceof String) {
			// String
			result.set((String)o);
		} else if(o instanceof Integer || o instanceof Double) {
			// int, double
			Concept cnc = new Concept(o.toString(), true);
			result.set(cnc);
		} else if(o instanceof Boolean) {
			// Boolean
			result.set(o.toString());
		} else {
			po1 = poc.pob.pobject(o);
			String s = po1.toString();
			Concept cnc = new Concept(s, ' ');
			result.set(cnc);
		}
	}

	void setStateResult(Object o, Association result) throws IOException, Exception {
		if(o instanceof Integer || o instanceof Double) {
			// int, double
			Concept cnc = new Concept(o.toString(), true);
			result.set(cnc);
		} else {
			// String, Boolean or Others
			result.set(o.toString());
		}
	}
	/**
	 * The class-level PObject that POClass shares builds a new instance, while any stored instance
	 * is copied through its public clone method instead.
	 */
	synchronized void invokeConstructor(String[] args, Association result) throws Exception {
		// Constructor or clone()
		if(this == poc.po)
			invokeConstruct(args, result);
		else
			invokeMethod("clone", args, result);
	}

	void invokeConstruct(String[] args, Association result) throws Exception {
		test();
		int length = args.length;
		PObject[] poargs = new PObject[length];
		for(int i=0; i<length; i++)
			poargs[i] = poarg(args[i]);
		Class[] types = new Class[length];
		for(int i=0; i<length; i++)
			types[i] = poargs[i].type();
		// Exact match only: each argument type must equal the declared parameter type, with
		// literals counted as primitives.
		Constructor c = poc.c.getConstructor(types);
		Object[] oargs = new Object[length];
		for(int i=0; i<length; i++)
			oargs[i] = poargs[i].object();
		Object o = c.newInstance(oargs);
		PObject po = poc.pob.pobject(o);
		String s = po.toString();
		Concept cnc = new Concept(s, ' ');
		result.set(cnc);
	}

	PObject poarg(String arg) throws Exception {
		if(arg.startsWith(MARK + " "))
			return poc.pob.pobject(arg);
		else
			return new PObject(arg);
	}

	synchronized void invokeMethod(String method, String[] args, Association result) throws Exception {
		test();
		int length = args.length;
		PObject[] poargs = new PObject[length];
		for(int i=0; i<length; i++)
			poargs[i] = poarg(args[i]);
		Class[] types = new Class[length];
		for(int i=0; i<length; i++)
			types[i] = poargs[i].type();
		Method m = seekMethod(method, types);
		Object[] oargs = new Object[length];
		for(int i=0; i<length; i++)
			oargs[i] = poargs[i].object();
		Object o1 = m.invoke(o, oargs);
		// A result is written only when it is non-null. The instance is marked changed after every
		// call, whether or not the method modified it, so the next save rewrites it.
		if(o1 != null) // Return
			setResult(o1, result);
		changed = true;
	}

	/**
	 * An exact getMethod is tried first. If that fails and there are arguments, combinations of
	 * the argument superclasses are searched, and the first exception is rethrown if none fits.
	 */
	Method seekMethod(String method, Class[] types) throws Exception {
		Exception exc = null;
		Method m = null;
		
		try {
			m = poc.c.getMethod(method, types);
		} catch(NoSuchMethodException exc1) {
			exc = exc1;
		}
		if(m == null) {
			int length = types.length;
			if(length == 0)
				throw exc;
			method1 = method;
			types1 = new Class[length];
			for(int i=0; i<length; i++)
				types1[i] = types[i];
			types2 = new Class[length];
			m = seekMethod1(0);
			if(m == null)
				throw exc;
		}
		return m;
	}

	/**
	 * Depth-first over position n: each superclass of types1[n] is placed in types2[n], and later
	 * positions run through all their options before n moves up. Example: (ArrayList, String)
	 * tries ArrayList,String, then ArrayList,Object, then AbstractList,String, and so on up to
	 * Object,Object. Interfaces are never tried, and primitive types have no superclass.
	 */
	Method seekMethod1(int n) {
		Class c = types1[n];
		while(c != null) {
			types2[n] = c;
			if(n == types2.length-1) {
				try {
					return poc.c.getMethod(method1, types2);
				} catch(Exception e) {
				}
			} else {
				Method m = seekMethod1(n+1);
				if(m != null)
					return m;
			}
			c = c.getSuperclass();
		}
		return null;
	}
	
	/**
	 * Lists the public fields, then the public no-argument getters with the get prefix removed and
	 * the rest lower-cased (getSize gives size, getClass is skipped). Each non-null value is
	 * written as name, '8', value inside two nested con/uncon levels. Members that cannot be read
	 * are skipped silently.
	 */
	synchronized void state(Association result) throws IOException {
		Field[] fs = new Field[0];
		Method[] ms = new Method[0];

		// field
		try { fs = poc.c.getFields(); } catch(SecurityException e) {}
		// getter
		try { ms = poc.c.getMethods(); } catch(SecurityException e) {}
		// Field
		for(int i=0; i<fs.length; i++) {
			String name = fs[i].getName();
			Object o1 = null;
			try { o1 = fs[i].get(o); } catch(Exception e) {}
			if(o1 != null) {
				result.con(name);
				result.con('8');
				// An IOException from writing the result is rethrown here, while any other failure
				// drops just that value.
				try { setStateResult(o1, result); } catch(IOException exc) {
					throw exc;
				} catch(Exception e) {}
				result.uncon();
				result.uncon();
			}
		}
		// Getter		
		Object[] oargs = new Object[0];
		for(int i=0; i<ms.length; i++) {
			String name = ms[i].getName();
			if(!name.startsWith("get"))
				continue;
			name = name.substring(3);
			if(name.length() == 0)
				continue;
			name = name.toLowerCase();
			if(name.equals("class"))
				continue;	
			Class[] pt = ms[i].getParameterTypes();
			if(pt.length != 0)
				continue;
			// receive
			Object o1 = null;
			try { o1 = ms[i].invoke(o, oargs); } catch(Exception e) {}
			if(o1 != null) {
				result.con(name);
				result.con('8');
				try { setStateResult(o1, result); } catch(IOException e) {
				} catch(Exception e) {}
				result.uncon();
				result.uncon();
			}
		}
	}
}
