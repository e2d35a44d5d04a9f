/*
 * Tree node that prints as its name; defn joins the names from the root down to this node, so a
 * root a with child b gives a:b.
 */
package sav.outfit;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class Node extends DefaultMutableTreeNode 
{
 String name;
 public Node (String name) 
 {
  this.name = name;
 }
 public String defn () {return defn (":");} 
 public String defn (String delimiter) 
 {
  TreeNode[] tns = getPath ();
  StringBuffer sb = new StringBuffer ();
  for (int i = 0; i < tns.length; i++) 
  {
   if (i > 0) sb.append (delimiter);
   sb.append (tns[i].toString ()); 
  }
  return sb.toString ();
 }
 public String toString () {return name;}
}
