/*
 * Singly linked list of int marks where the node a method runs on acts as a header, whose own mark
 * equals, count, seek and compareTo never read. insert and substitute copy marks from another
 * chain's successors, the longer equals overloads split two chains at their first differing mark,
 * and clone and copy duplicate nodes.
 */
package sav.outfit;

public class Chain implements Cloneable
{
  public int mark;
  public Chain next;
  
  public Chain () 
  {
   mark = -1;
  }
  public Chain (int mark) 
  {
   this.mark = mark;
  }
  /**
   * Copies add's successor marks into new nodes after this one, then reattaches the old tail: H->5
   * with A->1->2 gives H->1->2->5 and returns the node holding 2.
   */
  public Chain insert (Chain add) // returns new last chain
  {
   Chain c = this;
   Chain tmp = next;
   while (add.next != null) 
   {
    add = add.next;
    c.next = new Chain (add.mark);
    c = c.next;
   }
   c.next = tmp;
   return c;
  } 
  /**
   * If add is shorter the chain is cut where add ends; if longer, the rest goes through insert.
   */
  public Chain substitute (Chain add) // returns new last chain
  {
   Chain c = this;
   while (c.next != null) 
   {
    if (add.next == null) {c.next = null; return c;}
    c = c.next;
    add = add.next;
    c.mark = add.mark;
   }
   return c.insert (add);
  }
  public Chain getLast ()
  {
   Chain c = this;
   while (c.next != null)
   {
    c = c.next;
   }
   return c;
  }
  public boolean equals (Chain two) 
  {
   Chain a = this;
   Chain b = two;
   while (b.next != null)
   {
    if (a.next == null) return false;
    if (b.next.mark != a.next.mark) return false;
    b = b.next;
    a = a.next;
   }
   if (a.next != null) return false;
   return true;
  }
  /**
   * one and last receive the unmatched tails and share their nodes; false means a mark differed.
   */
  public boolean equals (Chain two, Chain one, Chain last) 
  {
   Chain c = this;
   Chain o = two;
   while (o.next != null && c.next != null)
   {
    if (o.next.mark != c.next.mark) 
    {
     one.next = c.next;
     last.next = o.next;
     return false;
    }
    o = o.next;
    c = c.next;
   }
   one.next = c.next;
   last.next = o.next;
   return true;
  }
  public boolean equals (Chain two, Chain one, Chain last , Chain eqChain) 
  {
   Chain a = this;
   Chain b = two;
   Chain eq = eqChain;
   while (b.next != null && a.next != null)
   {
    if (a.next.mark != b.next.mark) 
    {
     one.next = a.next;
     last.next = b.next;
     // eqChain.next is set by the first matched mark, so a mismatch after a common prefix still
     // returns true.
     if (eqChain.next != null) return true;
     return false;
    }
    eq.next = new Chain (a.next.mark);
    eq = eq.next;
    a = a.next;
    b = b.next;
   }
   one.next = a.next;
   last.next = b.next;
   return true;
  }
  public Object clone () 
  {
   Chain c = null;
   try { c = (Chain) super.clone ();}
   catch (CloneNotSupportedException e) {e.printStackTrace ();}
   if (next != null) c.next = (Chain) next.clone ();
   return c;
  }
  public Chain copy (Chain stop) 
  {
   Chain c = null;
   try { c = (Chain) super.clone ();}
   catch (CloneNotSupportedException e) {e.printStackTrace ();}
   if (this != stop  && next != null) c.next = next.copy (stop);
   return c;
  }
  public Chain seek (int i)
  {
   Chain c = this;
   do
   {
    if (c.next == null) return null;
    c = c.next;
   } while (c.mark != i);
   return c;
  }
  public int count () {int i = 0; for (Chain c = this; c.next != null; c = c.next) i++; return i;}
  /**
   * A result of 0 needs a.next and b.next to be the same reference, which includes both chains
   * ending together.
   */
  public int compareTo (Chain c)
  {
   Chain a = this;
   Chain b = c;
   do
   {
    if (a.next == b.next) return 0;
    if (a.next == null && b.next != null) return -1;
    if (a.next != null && b.next == null) return 1;
    a = a.next;
    b = b.next;
    if (a.mark < b.mark) return -1;
   } while (a.mark <= b.mark);
   return 1;
  }
}
