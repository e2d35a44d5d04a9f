/*
 * Keeps the stored instances of one class, whose name uses spaces in place of dots, as serialized
 * files under a directory built from that name, plus a register file of reference counters. The
 * pobject calls hand out one cached PObject per name or per live object. oname picks a freed or
 * new numeric name, and reg and unreg raise and lower that name's counter. The lookup and register
 * methods are synchronized on this instance, so the caches, the free list and the register file
 * change under one lock.
 */
package sav.z;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

class POClass {
	PObject po;
	POBase pob;
	File dir;
	String name;
	Class c;
	Hashtable objectHash = new Hashtable(), onameHash = new Hashtable();
	RandomAccessFile reg;
	long end;
	int scount;
	Stack free;
	static final String REGIPO = "reg.ipo";
	static final String PO_EXT = ".po";
	static final int PO_L = 3;

        POClass(POBase pob, String name) throws Exception {
		this.pob = pob;
		this.name = name;
		objectHash = new Hashtable();
		onameHash = new Hashtable();
		free = new Stack();
                // A name such as "a b C" gives the directory a/b/C under the base directory and
                // the class a.b.C below.
                String cpath = name.replace(' ','/');
		dir = new File(pob.dir, cpath);
		File f = new File(dir, REGIPO);
		if(f.exists())
			initreg(f);
                String realName = name.replace(' ','.');
		c = Class.forName(realName);
		po = new PObject(this);
	}

	/**
	 * Register layout: int 0 holds the live count and int p holds the counter of name p, so end is
	 * the highest slot. When there are more slots than live names, each slot whose counter is zero
	 * is queued for reuse.
	 */
	void initreg(File f) throws Exception {
		reg = new RandomAccessFile(f, "rw");
		if(reg.length() == 0)
			reg.writeInt(scount);
		else {
			scount = reg.readInt();
			end = reg.length()/4-1;
			if(end > scount)
				for(long p=1; p<=end; p++) {
					reg.seek(4*p);
					int n = reg.readInt();
					if(n == 0) {
						free.push(String.valueOf(p));
					}
				}
		}
	}

	synchronized PObject pobject(String oname) throws Exception {
		if(oname == null)
			return pobject();
		// With no class name, loaded objects are not cached, so each call reads the file again.
		if(name == null)
			return new PObject(this, oname);
		PObject po = (PObject)objectHash.get(oname);
		if(po == null) {
			po = new PObject(this, oname);
			objectHash.put(oname, po);
		}
		return po;
	}

	PObject pobject() {
		return po;
	}

	synchronized PObject pobject(Object o) throws Exception {
		OName on = (OName)onameHash.get(o);
		if(on != null) {
			int i = on.os.indexOf(o);
			if(i != -1)
				return pobject((String)on.ns.elementAt(i));
		}
		String oname = oname();
		if(on == null) on = new OName();
		on.os.addElement(o);
		on.ns.addElement(oname);
		onameHash.put(o, on);
		PObject po = new PObject(this, oname, o);
		objectHash.put(oname, po);
		return po;
	}

	synchronized String oname() throws Exception {
		String oname;
		// Freed names are taken oldest first from the bottom of the stack, and only when none
		// remain is a new number past end issued.
		if(!free.empty()) {
			oname = (String)free.firstElement();
			free.removeElementAt(0);
		} else {
			int index = (int)++end;
			oname = String.valueOf(index);
		}
		return oname;
	}

	synchronized void reg(String oname) throws Exception {
		if(reg == null)
			filereg();
		// Example: name "5" with a 12-byte register (slots 0 to 2) writes zero into slots 3 and 4,
		// then 1 into slot 5, and counts one more live name.
		int n = Integer.parseInt(oname);
		int ln = (int)(reg.length()/4);
		if(n >= ln) {
			reg.seek(ln*4);
			for(int i=ln; i<n; i++)
				reg.writeInt(0);
			scount++;
			reg.writeInt(1);
		} else {
			reg.seek(n*4);
			int cn = reg.readInt();
			if(cn == 0)
				scount++;
			cn++;
			reg.seek(n*4);
			reg.writeInt(cn);
		}
	}

	void filereg() throws Exception {
		dir.mkdirs();
		File f = new File(dir, REGIPO);
		reg = new RandomAccessFile(f, "rw");
		reg.writeInt(scount);
	}

	synchronized boolean unreg(String oname) throws Exception {
		if(reg == null)
			return false;
		// Returns true only when the counter drops to zero, which tells the caller to delete the
		// file.
		int i = Integer.parseInt(oname);
		reg.seek(i*4);
		int n = reg.readInt();
		if(n > 0) {
			n--;
			reg.seek(i*4);
			reg.writeInt(n);
			if(n == 0) {
				scount--;
				return true;
			}
		}
		return false;
	}
	/**
	 * Parallel lists: os[i] is an object and ns[i] is its name, so objects that share a hash key
	 * share one entry.
	 */
	class OName {
		Vector os = new Vector(), ns = new Vector();
	}
}
