/*
 * Resolves persistent-object handles by class name, keeping one POClass per name in classHash;
 * every method synchronizes on the instance.
 */
package sav.z;

import java.io.File;
import java.util.Hashtable;

import sav.exception.POException;

class POBase
{
  Hashtable classHash = new Hashtable();
  File dir;

  POBase(String rootPath)
  {
    dir = new File(rootPath,"po");
  }

  /**
   * The class name has '.' replaced by spaces, so "a.b.C" becomes "a b C"; a Class argument gets
   * the class-level object.
   */
  synchronized PObject pobject(Object o) throws Exception
  {
    Class c;
    if (o instanceof Class)
      c = (Class)o;
    else
      c = o.getClass();
    String cname = c.getName();
    cname = cname.replace('.',' ');
    POClass poc = poclass(cname);
    if (c == o)
      return poc.pobject();
    return poc.pobject(o);
  }

  /**
   * Text must start with PObject.MARK and a space; the character just before the last '#' is
   * dropped, so "a b #x" names class "a b" and object "x".
   */
  synchronized PObject pobject(String name) throws Exception
  {
    String cname = null;
    String oname = null;
    if (!name.startsWith(PObject.MARK+" "))
      throw new POException(
        "'"+name+"' is not started with "+
        PObject.MARK);
    name = name.substring(PObject.MARK.length()+1);
    int length = name.length();
    int p = name.lastIndexOf('#');
    if (p < 0)
      p = length;
    else
    {
      p--; oname = name.substring(p+2);
    }
    cname = name.substring(0,p);
    POClass poc = poclass(cname);
    return poc.pobject(oname);
  }

  synchronized POClass poclass(String cname) throws Exception
  {
    POClass poc = (POClass)classHash.get(cname);
    if (poc == null)
    {
      poc = new POClass(this,cname);
      classHash.put(cname,poc);
    }
    return poc;
  }

  synchronized void state(String text,Association result)
    throws Exception
  {
    PObject po = pobject(text);
    po.state(result);
  }
}
