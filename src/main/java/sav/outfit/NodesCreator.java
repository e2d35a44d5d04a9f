/*
 * Builds a Node tree from ZParser's callbacks. element adds a child under parent, while startClass
 * and endClass use parentStack to descend into and return from the latest child. startRelation
 * parses a comma-separated list with a nested NodesCreator into a REL node.
 */
package sav.outfit;

import java.util.Stack;

public class NodesCreator extends ZParser 
{
 public String relName = "REL";
 Stack parentStack = new Stack ();
 Node parent, child;
 public int create (Node parent, String string)
 {
  return create (parent, string, 0);
 } 
 public int create (Node parent, String string, int offset) 
 {
  this.parent = parent;
  child = parent;
  return parse (string, offset);
 }
 protected void startClass () 
 {
  parentStack.push (parent);
  parent = child;
  child = null;
 } 
 protected void endClass () 
 {
  child = parent;
  parent = (Node) parentStack.pop (); 
 }
 protected void startRelation ()
 {
  Node rel = new Node (relName);
  // A relation with no preceding element gets an empty-named child to hold it.
  if (child == null) 
  {
   child = new Node ("");
   parent.add (child);
  }
  NodesCreator nc = new NodesCreator ();
  
  // The caller's VainParser steps past the relation from the '(', so pos is put back there.
  int pos0 = pos;
  pos++;
  while (pos < text.length ())
  {
   pos = nc.create (rel, text, pos);
   char c = text.charAt (pos);
   if (c == ',') pos++;
   else break;
  }
  pos = pos0;
  // Attached as the child's user object, not as a tree child, and only when an item was parsed.
  if (rel.getChildCount () != 0) child.setUserObject (rel);
 }
 protected void endRelation () {}
 protected void element (String name) 
 {
  child = new Node (name);
  parent.add (child);
 } 
 protected void object () 
 {}
}
