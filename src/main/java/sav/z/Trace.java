/*
 * Stores sequences of small integers as a singly linked chain. The first node is a header whose
 * mark is -1 or a length supplied by the caller; only the nodes after it are elements.
 * Constructors split a number into fixed-width digits, most significant first, or copy masked
 * characters or bytes, and toInteger reverses the digit split. Comparison and search start from
 * the header's next node, so header marks never affect their results.
 */
package sav.z;

class Trace implements Cloneable
{
     int     mark = -1;

     Trace next;
     
     Trace () { }
     Trace (int decade) { mark = decade; }
     
     /**
      * Takes the low bits with mask, then shifts, prepending each digit so the chain reads most
      * significant first. For example, 0x1A3 with mask 15 and shift 4 gives elements 1, 10, 3, and
      * zero gives a single 0 element.
      */
     Trace (int number, int mask, int shift)
     {
          if (number == 0) next = new Trace (0);
          else
          {
               Trace n = null;
               while (number > 0)
               {
                    Trace ntrace = new Trace (number&mask);
                    ntrace.next = n;
                    n = ntrace;
                    number >>>= shift;
               }
               next = n;
          }
     }
     
     Trace (long number, int mask, int shift)
     {
          if (number == 0) next = new Trace (0);
          else
          {
               Trace n = null;
               while (number > 0)
               {
                    Trace ntrace = new Trace (((int)number)&mask);
                    ntrace.next = n;
                    n = ntrace;
                    number >>>= shift;
               }
               next = n;
          }
     }
     
     /**
      * The header mark takes bytelen, while the elements come from the first byteend entries, each
      * ANDed with mask; bytelen and byteend are not tied to each other.
      */
     Trace (int bytelen, char[] bits, int byteend, int mask)
     {
          mark = bytelen;
          Trace tr = this;
          for (int q = 0; q < byteend; q++)
          {
               tr.next = new Trace (bits[q]&mask);
               tr = tr.next;
          }
     }
     
     Trace (int bytelen, byte[] bits, int byteend, int mask)
     {
          mark = bytelen;
          Trace tr = this;
          for (int q = 0; q < byteend; q++)
          {
               tr.next = new Trace (bits[q]&mask);
               tr = tr.next;
          }
     }
     
     /**
      * Clones the rest of the chain recursively, so the copy shares no nodes, and the recursion
      * depth equals the chain length.
      */
     public Object clone ()
     {
          Trace ntrace = null;
          try
          {
               ntrace = (Trace) super.clone ();
          }
          catch (CloneNotSupportedException exc)
          {
               exc.printStackTrace ();
          }
          if (next != null) ntrace.next = (Trace) next.clone ();
          return ntrace;
     }
     
     /**
      * Copies trace's elements, not its header, in after this node and reattaches this node's
      * former successor behind them. It returns the last inserted node, or this node if trace has
      * no elements: this→9 with trace [1,2] gives this→1→2→9 and returns node 2.
      */
     Trace insert (Trace trace)
     {
          Trace tr = this;
          Trace ntr = next;
          while (trace.next != null)
          {
               trace = trace.next;
               tr.next = new Trace (trace.mark);
               tr = tr.next;
          }
          tr.next = ntr;
          return tr;
     }
     
     /**
      * Overwrites this chain's elements in place. If substitution is shorter, the chain is cut
      * after the last copied element; if it is longer, the rest is appended through insert. For
      * example, [1,2,3] with [7,8] becomes [7,8] and returns node 8.
      */
     Trace substitute (Trace substitution)
     {
          Trace tr = this;
          while (tr.next != null)
          {
               if (substitution.next == null)
               {
                    tr.next = null;
                    return tr;
               }
               else
               {
                    tr = tr.next;
                    substitution = substitution.next;
                    tr.mark = substitution.mark;
               }
          }
          return tr.insert (substitution);
     }
     
     Trace getLast ()
     {
          Trace tr = this;
          while (tr.next != null) tr = tr.next;
          return tr;
     }
     
     /**
      * True only when both chains have the same length and equal marks at each position.
      */
     boolean equals (Trace trace)
     {
          Trace tr = this;
          Trace tracer = trace;
          while (tracer.next != null)
          {
               if (tr.next == null) return false;
               if (tracer.next.mark != tr.next.mark) return false;
               tracer = tracer.next;
               tr = tr.next;
          }
          if (tr.next != null) return false;
          return true;
     }
     
     /**
      * compares non-null part of the listed trace with existing non-null part of this trace:
      * if equivalent - returns true;
      * if different - return false
      * 
      * in any combination of results the normSegment be assigned to the part of this trace
      * from where difference is disclosed, and devSegment to the same part of the listed trace
      * 
      * if one of the traces ends first, the segments get the remaining parts
      * and the result is true
      */
     
     boolean equals (Trace trace, Trace normSegment, Trace devSegment)
     {
          Trace tra = this;
          Trace tracer = trace;
          while ((tracer.next != null) && (tra.next != null))
          {
               if (tracer.next.mark != tra.next.mark)
               {
                    // difference discovered
                    normSegment.next = tra.next;
                    devSegment.next = tracer.next;
                    return false;
               }
               tra = tra.next;
               tracer = tracer.next;
          }
          normSegment.next = tra.next;
          devSegment.next = tracer.next;
          return true;
     }
     
     /**
      * Also rebuilds the matched prefix as new nodes after equSegment. On a mismatch it returns
      * true if equSegment.next is set. For an equSegment passed in empty, that means at least one
      * leading element matched: [1,2] against [1,3] returns true with equSegment holding [1].
      */
     boolean equals (Trace trace, Trace normSegment, Trace devSegment, Trace equSegment)
     {
          Trace tra = this;
          Trace tracer = trace;
          Trace etrace = equSegment;
          while ((tracer.next != null) && (tra.next != null))
          {
               if (tra.next.mark != tracer.next.mark)
               {
                    // difference discovered
                    normSegment.next = tra.next;
                    devSegment.next = tracer.next;
                    if (equSegment.next != null) return true;
                    return false;
               }
               else etrace.next = new Trace (tra.next.mark);
               tra = tra.next;
               tracer = tracer.next;
               etrace = etrace.next;
          }
          normSegment.next = tra.next;
          devSegment.next = tracer.next;
          return true;
     }
     
     /**
      * Copies this node, header mark included, and its successors up to but not including end; a
      * null end copies through to the tail.
      */
     Trace copy (Trace end)
     {
          Trace ntrace = new Trace (mark);
          if (next != null && next != end) ntrace.next = next.copy (end);
          return ntrace;
     }
     
     Trace seek (int mark)
     {
          Trace tr = this;
          while (true)
          {
               if (tr.next == null) return null;
               tr = tr.next;
               if (tr.mark == mark) return tr;
          }
     }
     
     /**
      * Returns the node before the first matching element, checking from the second element on, so
      * a match on the first element is never reported: [5,7,9] with 7 returns the node holding 5.
      */
     Trace seek1 (int mark)
     {
          Trace tr = this;
          while (true)
          {
               if (tr.next == null) return null;
               tr = tr.next;
               if (tr.next == null) return null;
               if (tr.next.mark == mark) return tr;
          }
     }
     
     int count ()
     {
          int count = 0;
          Trace tr = this;
          while (tr.next != null)
          {
               count++;
               tr = tr.next;
          }
          return count;
     }
     
     /**
      * Orders by element marks, lexicographically, with a proper prefix ranking lower; identical
      * next references, whether both null or a shared tail, count as equal.
      */
     int compareTo (Trace trace)
     {
          Trace tr = this;
          Trace tracer = trace;
          while (true)
          {
               if (tr.next == tracer.next) return 0;
               if (tr.next == null && tracer.next != null) return -1;
               if (tr.next != null && tracer.next == null) return 1;
               tr = tr.next;
               tracer = tracer.next;
               if (tr.mark < tracer.mark) return -1;
               if (tr.mark > tracer.mark) return 1;
          }
     }
     
     /**
      * Copies the elements before the first one equal to delim, or all of them if none matches.
      */
     Trace getFirstPart (int delim)
     {
          Trace ntrace = new Trace ();
          Trace end = ntrace;
          Trace tr = next;
          while (true)
          {
               if (tr == null || tr.mark == delim) break;
               end.next = new Trace (tr.mark);
               end = end.next;
               tr = tr.next;
          }
          return ntrace;
     }
     
     /**
      * Adds one, treating the elements as digits 0..posTailEndCifra with the last digit least
      * significant, and recurses to the tail first; true means a carry into the caller's node.
      * With limit 2, [1,2] becomes [2,0]. A mark already above the limit appends a 1 at the end
      * and stops the carry.
      */
     boolean increase (int posTailEndCifra)
     {
          if (next != null) if (!next.increase (posTailEndCifra)) return false;
          if (mark > posTailEndCifra)
          {
               getLast ().next = new Trace (1);
               return false;
          }
          else if (mark == posTailEndCifra)
          {
               mark = 0;
               return true;
          }
          mark++;
          return false;
     }
     
     int toInteger (int mask, int shift)
     {
          int inumber = 0;
          Trace tr = this;
          // Rebuilds the number, most significant first, stopping at the first mark above mask;
          // [1,10,3] with mask 15 and shift 4 gives 419.
          while (tr.next != null && tr.next.mark <= mask) { tr = tr.next; inumber <<= shift; inumber |= tr.mark; }
          return inumber;
     }
}
