/*
 * Doubly linked list of objects, each paired with a Chain of int type marks, with a cursor:
 * current names the element that operations act on, and initiate with current null means the
 * cursor sits before the first element. getFirst, getNext and getBack move the cursor, insert
 * places elements before it, update and remove act on it, and add always appends. The bulk methods
 * read another DataList from its cursor onward and leave that cursor past the end. A new list
 * starts with initiate false, so init or getFirst is needed before stepping with getNext.
 */
package sav.outfit;

public class DataList 
{
 public int commonType;
 Element first, last, current;
 /**
  * Set while the cursor is before the first element; getNext then yields first.
  */
 boolean initiate;
 int size;
 class Element
 {
  Object object;
  /**
   * The head mark is the element's main type, read by getType (); further nodes hold more types
   * reached by index.
   */
  Chain types;
  Element back, next;
  Element (int type, Object object)
  {
   this.object = object;
   types = new Chain (type); 
  }
  Element (Chain types, Object object)
  {
   this.object = object;
   this.types = types;
  }
 }
 public void init ()
 {
  initiate = true;
  this.current = null;
 }
 public DataList add (Object object)
 {
  return add (0, object);
 }
 public DataList add (int type, Object object)
 {
  Element element = new Element (type, object);
  if (last == null) first = element;
  else
  {
   element.back = last;
   last.next = element;
  }
  last = element;
  size++;
  return this;
 }
 public DataList add (Chain types, Object object)
 {
  Element element = new Element (types, object);
  if (last == null) first = element;
  else
  {
   element.back = last;
   last.next = element;
  }
  last = element;
  size++;
  return this;
 }
 public DataList insert (Object object)
 {
  return insert (0, object);
 }
 /**
  * With a cursor, the element goes just before it and the cursor stays put: A,B with current B
  * gives A,X,B. Without a cursor, it becomes the new first element.
  */
 public DataList insert (int type, Object object)
 {
  Element element = new Element (type, object);
  if (current == null) 
  {
   element.next = first;
   if (first != null) first.back = element; 
   else last = element;
   first = element;
   size++;
   return this;
  }
  if (current == first) first = element;
  else
  {
   element.back = current.back;
   element.back.next = element;
  }
  element.next = current;
  current.back = element;
  size++;
  return this;
 }
 public DataList insert (Chain types, Object object)
 {
  Element element = new Element (types, object);
  if (current == null) 
  {
   element.next = first;
   if (first != null) first.back = element; 
   else last = element;
   first = element;
   size++;
   return this;
  }
  if (current == first) first = element;
  else
  {
   element.back = current.back;
   element.back.next = element;
  }
  element.next = current;
  current.back = element;
  size++;
  return this;
 }
 public DataList update (Object object)
 {
  if (current != null) current.object = object;
  return this;
 }
 public DataList update (int type, Object object)
 {
  if (current != null) 
  {
   current.object  = object;
   current.types   = new Chain (type);
  }
  return this;
 }
 public DataList update (Chain types, Object object)
 {
  if (current != null) 
  {
   current.object  = object;
   current.types   = types;
  }
  return this;
 }
 /**
  * Afterwards the cursor rests on the element before the removed one, or before the start when the
  * first is removed, so a following getNext returns the element after the removed one. Removing
  * the only element also clears the cursor but leaves initiate unchanged.
  */
 public DataList remove ()
 {
  if (current == null) return this;
  if (first == last) 
  {
   first = null;
   current = null;
   last = null;
  }
  else if (current == first) 
  {
   first = current.next;
   if (first != null) first.back = null;
   current = null;
   initiate = true;
  }
  else if (current == last)
  {
   last = current.back;
   last.next = null;
   current = last;
  }
  else
  {
   current.back.next = current.next;
   current.next.back = current.back;
   current = current.back;
  }
  size--;
  return this;
 }

 public boolean hasNext ()
 {
  if ((current != null && current.next != null) ||
      (initiate && first != null)) return true;
  return false; 
 } 
 
 public boolean hasBack () 
 {
  if (current != null && current.back != null) return true;
  return false;
 } 
 public boolean hasCurrent () 
 {
  if (current != null) return true;
  return false;
 } 
 public Object  getFirst ()
 {
  initiate = false;
  current = first;
  if (current == null) return null;
  return current.object;
 }
 public Object  getLast ()
 {
  initiate = false;
  current = last;
  if (current == null) return null;
  return current.object;
 }
 public Object  getNext ()
 {
  if (current != null) current = current.next;
  else if (initiate) 
  {
   current = first;
   initiate = false;
  }
  if (current == null) return null;
  return current.object;
 } 
 /**
  * Stepping back from the first element puts the cursor before the start, so getNext returns first
  * again.
  */
 public Object  getBack ()
 {
  if (current != null) 
  {
   current = current.back;
   if (current != null) return current.object;
   else initiate = true;
  }
  return null;
 } 
 public Object  getCurrent () 
 { 
  if (current == null) return null;
  return current.object;
 }
 /**
  * Overwrites this list's elements pairwise from both cursors, advancing each, until either list
  * runs out; type chains are shared, not copied.
  */
 public DataList update (DataList element)
 {
  while (hasCurrent () && element.hasCurrent())
  {
   Object obj = element.getCurrent ();
   Chain types = element.getTypes ();
   update (types, obj);
   getNext ();
   element.getNext ();
  }
  return this; 
 }
 /**
  * Each element goes before this cursor, which keeps the source order; with no cursor each goes to
  * the front, so A,B arrives as B,A.
  */
 public DataList insert (DataList element)
 {
  if (!element.hasCurrent ()) return this;
  while (element.hasCurrent ())
  {
   Object obj = element.getCurrent ();
   Chain types = element.getTypes ();
   insert (types, obj);
   element.getNext ();
  }
  return this;
 }
 public DataList addList (DataList element)
 {
  while (element.hasCurrent ())
  {
   Object obj = element.getCurrent ();
   Chain types = element.getTypes ();
   add (types, obj);
   element.getNext ();
  }
  return this;
 }
 public DataList removeAll ()
 {
  first = null;
  last = null;
  current = null;
  size = 0;
  return this;
 }
 /**
  * In the before-start state the whole list is cleared; otherwise everything after the cursor is
  * cut off, with size first reduced by sizeNext.
  */
 public DataList removeNextAll ()
 {
  if (initiate) 
  {
   first = null;
   last = null;
   size = 0;
   return this;
  }
  if (current == null) return this;
  size -= sizeNext ();
  current.next = null;
  last = current;
  return this;
 }
 /**
  * sizeBack must run before back is cut, since it counts by walking back links.
  */
 public DataList removeBackAll ()
 {
  if (current == null) return this;
  size -= sizeBack ();
  current.back = null;
  first = current;
  return this;
 }
 public boolean isEmpty () 
 {
  if (first == null) return true;
  return false;
 }
 public boolean has () 
 {
  return !isEmpty ();
 }
 public boolean hasOne () 
 {
  if (first == null) return false;
  if (first == last) return true;
  return false;
 }
 /**
  * Copies each type chain with Chain.clone but shares the stored objects; the copy's cursor lands
  * on the element matching current, because the first loop stops there and adds it last.
  */
 public Object clone () 
 {
  DataList list = new DataList ();
  list.initiate = initiate;
  Element element;
  if (current != null)
  {
   for (element = first; element != current; element = element.next)
     list.add ((Chain) element.types.clone (), element.object);
   list.add ((Chain) element.types.clone (), element.object);
   list.current = list.last;
  }
  else  
  {
   if (first == null) return list;
   element = first;
   list.add ((Chain) element.types.clone (), element.object);
  }
  for (element = element.next; element != null; element = element.next)
   list.add ((Chain) element.types.clone (), element.object);
  return list;
 }
 /**
  * Copies the elements after the cursor, or all of them in the before-start state; chains and
  * objects are shared, and the new list has no cursor.
  */
 public DataList cloneNext () 
 {
  DataList list = new DataList ();
  list.initiate = initiate;
  if (current == null && !initiate) return list;
  Element e;
  if (current != null) e = current.next;
  else e = first;
  while (e != null)
  {
   list.add (e.types, e.object);
   e = e.next;
  }
  return list;
 }
 public int    getType () { if (current == null) return 0; return current.types.mark;}
 public void   setType (int type) { if (current == null) return; current.types.mark = type;}
 public Chain  getTypes (){ if (current == null) return null; return current.types;}
 public void   setTypes (Chain types) { if (current == null) return; current.types = types;}
 /**
  * Walks number links from the head chain, where index 0 is the main type; number must be less
  * than the chain's node count, or h is null and h.mark throws NullPointerException.
  */
 public int    getType (int number)
 {
  if (current == null || number < 0) return 0;
  Chain h = current.types;
  int i = 0;
  while (i < number && h != null) {h = h.next; i++;}
  return h.mark;
 }
 public void  setType (int number, int type)
 {
  if (current == null || number < 0) return;
  Chain h = current.types;
  int i = 0;
  while (i < number && h != null) {h = h.next; i++;}
  h.mark = type;
 }
 public int    size () { return this.size;}
 public int    sizeNext ()
 {
  int size = 0;
  if (current == null) return size;
  for (Element e = current.next; e != null; e = e.next) size++;
  return size;
 }
 public int    sizeBack ()
 {
  int size = 0;
  if (current == null) return size;
  for (Element e = current.back; e != null; e = e.back) size++;
  return size;
 }
 public Object[] toArray ()
 {
  Object[] o = new Object[size];
  if (size == 0) return o;
  Element e = first;
  for (int i = 0; i < size; i++) 
  {
   o[i] = e.object;
   e = e.next;
  }
  return o;
 }
 public String toString ()
 {
  if (size == 0) return "";
  Element e = first;
  StringBuffer string = new StringBuffer ();
  for (int i = 0; i < size; i++) 
  {
   if (string.length () > 0) string.append ('\n');
   string.append (e.object.toString ());
   e = e.next;
  }
  return string.toString ();
 }
}
