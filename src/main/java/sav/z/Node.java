/*
 * Keeps one level of a lazily loaded tree of marked nodes. Each node holds its children either in
 * a single slot or in a 32-slot array indexed by the low five bits of their marks, and bit 32 of a
 * mark tells hub-type marks from identifier marks. A node built over a byte slice stays undeployed
 * (count -1) until deploy parses the slice, following an address reference into the hub's file
 * when one is found, so readers call deploy, hasMark or another deploying query before touching
 * children. Edits go through setIndex, setMark, infix and the trace methods, and setChange marks
 * the path to the root as changed. pack then re-encodes changed nodes bottom-up and decides which
 * children get their own file block, and save, save1, save2 and save3 write the encodings in the
 * same order deploy reads them back. Traversal, symbol and criterion queries walk the same
 * structure and hand concept-level work to the query objects named after each operation.
 */
package sav.z;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import sav.outfit.DataList;
import sav.outfit.Int1;

/**
 * Implements Cloneable so clone(Node) can start from Object's field-by-field copy and then replace
 * the child links with deep copies.
 */
class Node implements Cloneable
{
  /**
   * Set by propagate, clone, infix and jam; it is null only at the top of a tree, which
   * upperPower, lowerPower and the root address rule in infix treat as the root.
   */
  Node ancestor;                      // ancestor
  /**
   * A hub-type node (mark above 31) has its own mark as notation, except that marks above 45 get
   * 39. Identifier nodes inherit the parent's notation, so a run of identifiers shares the hub
   * mark it hangs under.
   */
  int notation;                       // notation category
  /**
   * Full mark including the type bit: 0..31 are identifiers, 32 and up are hub-type marks; the
   * array slot in the parent is mark & 31.
   */
  int mark;                           // descendant mark
  /**
   * -1 means the slice has not been parsed yet, 0 means empty, 1 means the child is in descendant,
   * and more means the children are in posterity.
   */
  int count = 0;                      // count of descendants
  /**
   * Either 0 or 32, the type bit shared by every direct child; getMark, hasMark and setMark
   * compare it with mark & 32 to decide whether a mark lives here, under the notation child, or
   * denotes this node itself.
   */
  int nextType;                       // next: 0=identifier,32=hub/shell
  /**
   * first and last keep the type bit, so tests such as last > 56 compare full marks, while array
   * slots are reached through first & 31 and last & 31.
   */
  int first;                          // first descendant mark
  int last;                           // last descendant mark
  // descendants are cached in either descendant or posterity:
  Node descendant;                    // single descendant
  /**
   * Non-null only while count is above 1; slot i holds the child with mark nextType | i, and only
   * slots first..last can be occupied.
   */
  Node[] posterity;                   // posterity

  /**
   * Set along the path to the root by setChange, and by pack for chain links and for children it
   * moves to their own block; save1 and jam read or clear it.
   */
  boolean changed;                    // node has changed
  /**
   * Supplies the file (hub.af) for reads, allocation and freeing, and the top node (hub.node) that
   * store treats specially.
   */
  Hub hub;                            // external root

  /**
   * The node's encoding is block[onset .. onset+size). save1 treats onset above 0 as a slice of an
   * earlier encoding that already holds the children, and onset 0 as a header built by pack.
   */
  int onset;                          // memory block
  int size;                                    // memory block size
  byte[] block;                       // memory block byte array
  /**
   * -1 means the encoding sits inline in the parent's; a non-negative value is the file block this
   * node is written to and read from.
   */
  int address = -1;                   // address
  /**
   * A counter adjusted by upperPower, lowerPower and definePower; pack stores it as a path of
   * five-bit digits under powerNode.
   */
  long power;                         // power
  /**
   * Encoded form of power, written as the part in slot 0 of a hub-type node and read back by
   * restorePower.
   */
  Node powerNode;                     // power node

  /**
   * Default mark 39 (32+7); notation stays 0 until propagate sets it when the node is attached.
   */
  Node()
  {
    mark = 32+7;
  }
  
  /**
   * A hub-type mark (above 31) is its own notation; an identifier mark leaves notation 0 until
   * propagate.
   */
  Node(int iMark)
  {
    mark = iMark;
    if (mark > 31) notation = mark;
  }

  /**
   * Top node of a hub: mark and notation 39, no ancestor.
   */
  Node(Hub iHub)
  {
    hub = iHub;
    notation = 32+7;
    mark = 32+7;
  }

  /**
   * Hub-bound variant of Node(int), with the same notation rule.
   */
  Node(Hub iHub,int iMark)
  {
    hub = iHub;
    mark = iMark;
    if (mark > 31) notation = mark;
  }

  /**
   * Wraps a slice of an encoded block. count -1 defers parsing to deploy, while an empty slice
   * yields an already deployed, empty node with no block.
   */
  Node(byte[] iBlock,int iOnset,int iSize)
  {
    if (iSize == 0) count = 0;
    else
    {
      count = -1;
      size = iSize;
      onset = iOnset;
      block = iBlock;
    }
  }
  
  /**
   * Deep copy: each child is cloned recursively with the copy as its parent, so the copy's subtree
   * has Node objects of its own, while block, hub and powerNode references are those Object.clone
   * carried over. An undeployed node (count -1) copies only its slice fields.
   */
  Object clone(Node parent)
  {
    Node node = null;
    try { node = (Node) super.clone(); }
    catch (CloneNotSupportedException exc) { exc.printStackTrace(); }
    if (count == 1) node.descendant = (Node) descendant.clone(node);
    else if (count > 1)
    {
      // Only slots first..last can be occupied, so the loop keeps to that range of the fresh
      // 32-slot array.
      int lastInd = last & 31;
      node.posterity = new Node[32];
      for (int ind = first & 31; ind <= lastInd; ind++)
        if (posterity[ind] != null)
        {
          node.posterity[ind] = (Node) posterity[ind].clone(node);
        }
    }
    // Set last so a cloned subtree points at the copy that owns it.
    node.ancestor = parent;
    return node;
  }

  // return count>0 if success:
  int deploy() throws IOException
  {
    // The result is cached in count: 0 or more means already parsed, so repeated calls are cheap,
    // and -1 means parse now. The return value is the number of direct children, so callers treat
    // deploy() == 0 as empty.
    if (count >= 0) return count;
    Int1 holder = new Int1(0);
    int pos = onset;
    // A node with no slice at all counts as empty.
    if (block == null)
    {
      count = 0;
      return count;
    }
    // Symbol bytes from 192 up introduce a block address: the content lives in its own file block,
    // whose size prefix is read next and whose first content byte becomes the symbol. Address 0
    // opens the hub's file first when it is not yet bound.
    int symbol = block[pos++] & 0xff;
    if (symbol >= 192)  // address
    {
      PN.readAddress(block,onset,holder);
      address = holder.value;
      if (address == 0 && hub.af.bind == null) hub.af.open();
      // An unreadable block leaves the node empty and without an address.
      block = hub.af.read(address);
      if (block == null)
      {
        count = 0;
        address = -1;
        return count;
      }
      // read size:
      pos = PN.readSize(block,0,holder);
      size = holder.value;
      onset = pos;
      symbol = block[pos++] & 0xff;
    }
    // Bit 32 of the symbol is the type bit of all children. Symbols from 128 use the bitmap form,
    // 64..127 a chain of single children, and below 64 one child.
    nextType = symbol & 32;
    if (symbol >= 128)     // next iteration
    {
      // The low four symbol bits say which of the four bytes of a 32-bit child bitmap follow, and
      // byte i fills bits 8i..8i+7. Example: a bitmap with bits 3 and 17 has bytes 0 and 2
      // present, so first is 0 and last is 2 before refinement.
      int vector = 0;
      first = 3;
      for (int i = 0; i < 4; i++)
        if ((symbol & (1 << i)) != 0)
        {
          vector |= (block[pos++] & 0xff) << (i << 3);
          if (first > i) first = i;
          last = i;
        }
      // Refine to exact bits: last becomes 8*last+7 and moves down to the highest set bit, and
      // first becomes 8*first and moves up to the lowest. In the example last goes 23 down to 17
      // and first goes 0 up to 3.
      last = (last << 3) + 7; // 111 mask
      int cursor = 1 << last;
      while ((vector & cursor) == 0)
      {
        last--;
        cursor >>>= 1;
      }
      first <<= 3;
      cursor = 1 << first;
      while ((vector & cursor) == 0)
      {
        first++;
        cursor <<= 1;
      }
      // In a hub-type node bit 0 stands for a power part stored first. It becomes powerNode and
      // first moves to the next set bit; if that is also last, the one remaining child goes to
      // descendant.
      if (nextType > 0 && first == 0)
      {
        pos = PN.readSize(block,pos,holder);
        int partSize = holder.value;
        powerNode = new Node(block,pos,partSize);
        pos += partSize;
        first++;
        cursor <<= 1;
        while ((vector & cursor) == 0)
        {
          first++;
          cursor <<= 1;
        }
        if (first == last) // 1-object
        {
          count = 1;
          pos = PN.readSize(block,pos,holder);
          partSize = holder.value;
          descendant = new Node(block,pos,partSize);
          propagate(nextType | first,descendant);
          first |= nextType;
          last |= nextType;
          return count;
        }
      }
      // Parts follow in ascending slot order, each a size prefix and that many bytes, the same
      // order save1 writes them through save2.
      count = 0;
      posterity = new Node[32];
      for (int i = first; i <= last; i++)
      {
        if ((vector & cursor) != 0)
        {
          count++;
          pos = PN.readSize(block,pos,holder);
          int partSize = holder.value;
          posterity[i] = new Node(block,pos, partSize);
          pos += partSize;
          propagate(nextType | i,posterity[i]);
        }
        cursor <<= 1;
      }
      // first and last get the type bit back after the slot arithmetic.
      first |= nextType;
      last |= nextType;
      return count;
    }
    else
    {
      // Chain form: symbol & 31 is the number n of extra links, and n+1 five-bit indices follow,
      // packed low bits first. Each of the first n indices makes an intermediate single-child node
      // with no slice, and the last one hangs the leaf. Example: symbol 64|2 gives three indices
      // in 15 bits, that is 2 bytes.
      int index = 0;
      int pos0 = pos;
      Node node = this;
      Node leaf;
      int childMark;
      if (symbol >= 64)
      {
        int n = symbol & 31;
        int buf = block[pos++] & 0xff;
        int k = 8;
        while (true)
        {
          index = buf & 31;
          childMark = nextType | index;
          buf >>>= 5;
          k -= 5;
          // Whenever fewer than 5 bits remain, the next byte is shifted in above them, so an index
          // split across bytes is reassembled.
          if (n-- != 0)
          {
            Node child = new Node();
            node.count = 1;
            node.nextType = nextType;
            node.first = childMark;
            node.last = childMark;
            node.descendant = child;
            node.propagate(childMark,child);
            node = child;
            if (k < 5)
            {
              buf |= (block[pos++] & 0xff) << k;
              k += 8;
            }
          }
          else break;
        }
        // The leaf's slice is what is left of this node's size after the symbol byte and the index
        // bytes: with the example above, size - 1 - 2.
        leaf = new Node(block,pos,size - 1 - (pos - pos0));
      }
      else
      {
        // Single-child form: the low five bits are the child's index and the remaining size - 1
        // bytes are the child's encoding.
        index = symbol & 31;
        childMark = nextType | index;
        leaf = new Node(block,pos,size - 1);
      }
      // The deepest chain node, or this node when there is no chain, gets the leaf.
      node.count = 1;
      node.nextType = nextType;
      node.first = childMark;
      node.last = childMark;
      node.descendant = leaf;
      node.propagate(childMark,leaf);
      // Both forms give this node exactly one direct child.
      return 1; 
    }
  }

  // set values of new node from parent:
  void propagate(int iMark,Node node)
  {
    // Called whenever a child is attached, so ancestor, hub, mark and notation stay consistent.
    // Example: a child at mark 5 under a node with notation 38 gets notation 38, and a child at
    // mark 57 gets 39.
    node.ancestor = this;
    node.hub = hub;
    node.mark = iMark;
    if (iMark > 45) node.notation = 32+7;
    else if (iMark > 31) node.notation = iMark;
    else node.notation = notation;
  }

  // insert asymmetrically node between ancestor and previous descendant:
  void infix(int newNotation)
  {
    // infix:
    Node node1 = new Node();
    // Moves all children and the encoding state into a new node node1, then hangs node1 as the
    // only child at newNotation, so the old content sits one level lower. setMark and setTrace use
    // the notation here to put identifier children under their notation, and infixFooting uses 0
    // to add a footing level.
    node1.count = count;
    node1.nextType = nextType;
    node1.first = first;
    node1.last = last;
    node1.descendant = descendant;
    node1.posterity = posterity;
    node1.changed = changed;
    node1.onset = onset;
    node1.size = size;
    node1.block = block;
    // The root keeps its address (0, or the block a temporary hub's top was given); any other
    // address moves down with the content it describes.
    if (ancestor == null) node1.address = -1;
    else
    {
      node1.address = address;
      address = -1;
    }
    // Children are reparented to node1 before the array is dropped; a single child is reparented
    // directly.
    if (count != 1)
    {
      int fi = first & 31;
      int li = last & 31;
      for (int i = fi; i <= li; i++)
      {
        Node node2 = posterity[i];
        if (node2 != null) node2.ancestor = node1;
      }
      posterity = null;
    }
    else descendant.ancestor = node1;
    // count is reset so that setIndex takes its empty branch, which overwrites nextType, first and
    // last from newNotation.
    count = 0;
    setIndex(newNotation,node1);
  }

  // get descendent by specified mark index:
  Node getIndex(int mark)
  {
    // Does not deploy, so callers deploy first. With one child the full mark, type bit included,
    // must equal first; with more, only the low bits index the array, so the mark must be of this
    // node's type.
    if (count == 0) return null;
    if (count == 1)
    {
      if (mark == first) return descendant;
      else return null;
    }
    return posterity[mark & 31];
  }

  // return true if there is descendant with specified mark index:
  boolean hasIndex(int mark) throws IOException
  {
    // last == mark answers both the single-child case and the highest slot without touching the
    // array; like getIndex it expects a deployed node.
    if (count == 0) return false;
    if (last == mark) return true;
    if (count == 1) return false;
    if (posterity[mark & 31] != null) return true;
    return false;
  }

  // add descendant if none, or replace with object of type Node if index will be used again:
  void setIndex(int mark,Node node)
  {
    // Adds or replaces the child at mark and attaches it with propagate. The mark must carry the
    // same type bit as the existing children when there are any, which setMark and setTrace
    // arrange beforehand.
    int fi = first & 31;
    int li = last & 31;
    int index = mark & 31;
    if (count == 0)
    {
      // An empty node takes its nextType from the first mark set; a first child above 56 raises
      // power.
      if (mark > 56) upperPower();
      count = 1;
      nextType = mark & 32;
      first = mark;
      last = mark;
      descendant = node;
      propagate(mark,node);
      return;
    }
    if (count == 1)
    {
      // The same slot replaces the single child; a different slot promotes the node to the array
      // form, keeping the old child in its slot.
      if (fi == index)
      {
        descendant = node;
        propagate(mark,node);
        return;
      }
      posterity = new Node[32];
      posterity[fi] = descendant;
      descendant = null;
    }
    // An occupied slot is replaced without changing count, first or last.
    if (posterity[index] != null)
    {
      posterity[index] = node;
      propagate(mark,node);
      return;
    }
    else
    {
      // power rises only when no mark above 56 was present before (last <= 56); first or last
      // widen only when the new slot lies outside them.
      if (mark > 56 && last <= 56) upperPower();
      count++;
      if (index < fi) first = nextType | index;
      else if (index > li) last = nextType | index;
      posterity[index] = node;
    }
    propagate(mark,node);
  }

  // return null if failure:
  Node getMark(int mark) throws IOException
  {
    // Compares the children's type bit with the mark's. With identifier children and a hub mark
    // asked for, the answer is this node when the mark equals its notation, since identifiers hang
    // implicitly under their notation. With hub-type children and an identifier asked for, the
    // search continues inside the child at notation; with equal types it is a direct lookup.
    if (deploy() == 0) return null;    
    if (nextType < (mark & 32))
    {
      if (notation == mark) return this;
      else return null;
    }
    else if (nextType > (mark & 32))
    {
      Node node0 = getIndex(notation);
      if (node0 == null) return null;
      return node0.getMark(mark);
    }
    else return getIndex(mark);
  }
  
  /**
   * True when the node has at least one child after deploying.
   */
  boolean hasMark() throws IOException
  {
    if (deploy() != 0) return true;
    else return false;
  }

  // return true if specified mark exists:
  boolean hasMark(int mark) throws IOException
  {
    // Same three-way resolution as getMark, answering presence only.
    if (deploy() == 0) return false;
    if (nextType < (mark & 32))
    {
      if (notation == mark) return true;
      else return false;
    }
    else if (nextType > (mark & 32))
    {
      Node node0 = getIndex(notation);
      if (node0 == null) return false;
      return node0.hasMark(mark);
    }
    else return hasIndex(mark);
  }

  // return true if active denotation:
  boolean hasDenotation() throws IOException
  {
    // With identifier children the notation must be above 37; with hub-type children the range
    // first..last must overlap 38..45.
    if (deploy() == 0) return false;
    if (nextType == 0)
    {
      if (notation > 37) return true;
      else return false;
    }
    else
    {
      if (last > 37 && first <= 45) return true;
      else return false;
    }
  }

  // return true if passive denotation:
  boolean hasDesignation() throws IOException
  {
    // With identifier children the notation must be 37 or below; with hub-type children first must
    // be 37 or below.
    if (deploy() == 0) return false;
    if (nextType == 0)
    {
      if (notation <= 37) return true;
      else return false;
    }
    else
    {
      if (first > 37) return false;
      return true;
    }
  }

  // return false if failure:
  boolean setMark(int mark) throws IOException
  { return setMark(mark,new Node()); }

  /**
   * Returns false without change when the mark already resolves. Otherwise a type mismatch is
   * settled first and the change is not propagated upward, so callers such as setConcept call
   * setChange themselves.
   */
  boolean setMark(int mark, Node el) throws IOException
  {
    Node n = getMark(mark);
    if (n != null) return false;
    // An identifier mark under hub-type children goes below a new node set at the notation; a
    // hub-type mark under identifier children first needs infix to push the identifiers under the
    // notation.
    if (count != 0 && (mark & 32) != nextType)
    {
      if ((mark & 32) < nextType)
      {
        n = new Node();
        setIndex(notation,n);
        n.setIndex(mark,el);
      }
      else
      {
        infix(notation);
        setIndex(mark,el);
      }
    }
    else setIndex(mark,el);
    return true;
  }

  boolean clearMark() throws IOException
  {
    // Empties the whole subtree and marks the path to the root changed; false when there was
    // nothing to clear.
    if (deploy() == 0) return false;
    clearMark1();
    setChange();    
    return true;
  }

  void clearMark1() throws IOException
  {
    // Empties the subtree depth first and frees the block of every descendant that has one, so no
    // block stays allocated for removed content; this node's own block is left to the caller.
    if (deploy() == 0) return;
    // lowerPower runs first, while last still shows a child above 56.
    if (last > 56) lowerPower();
    if (count == 1)
    {
      Node node = descendant;
      node.clearMark1();
      if (node.address >= 0)
      {
        hub.af.free(node.address);
        node.address = -1;
      }
      count = 0;
      descendant = null;
    }
    else
    {
      int fi = first & 31;
      int li = last & 31;
      for (int i = fi; i <= li; i++)
      {
        Node node = posterity[i];
        if (node != null)
        {
          node.clearMark1();
          if (node.address >= 0)
          {
            hub.af.free(node.address);
            node.address = -1;
          }
        }
      }
      count = 0;
      posterity = null;
    }
  }

  boolean clearMark(int mark) throws IOException
  {
    // Empties the node getMark finds, then unlinks it. A mark of this node's type is removed here;
    // an identifier found under the notation child removes that child only when it ended empty.
    // When the mark is this node's own notation, getMark returned this node and only its contents
    // are cleared.
    Node n = getMark(mark);
    if (n == null) return false;
    n.clearMark();
    if ((mark & 32) == nextType) clearIndex(mark);
    else if ((mark & 32) < nextType)
    {
      Node nn = getIndex(notation);
      if (nn.count == 0) clearIndex(notation);
    }
    setChange();
    return true;
  }

  // return true if success:
  boolean clearIndex(int mark) throws IOException
  {
    // Removes one child. When two children drop to one, the node returns to the single form;
    // otherwise first or last move inward to the nearest occupied slot. Example: slots 2, 5 and 9
    // occupied, removing 2 scans up from 3 and sets first to nextType | 5.
    if (count == 0) return false;
    if (count == 1)
    {
      if (first == mark)
      {
        if (mark > 56) lowerPower();
        count = 0;
        descendant = null;
        return true;
      }
      else return false;
    }
    int fi = first & 31;
    int li = last & 31;
    int i = mark & 31;
    if (posterity[i] == null) return false;
    count--;
    // Going from two children to one, the survivor's mark becomes both first and last, and
    // descendant takes it from its slot.
    if (count == 1)
    {
      if (i == fi) first = last;
      else last = first;
      descendant = posterity[first & 31];
      posterity = null;
    }
    else
    {
      posterity[i] = null;
      if (i == fi) // first deleted
      {
        i = fi + 1;
        while (posterity[i] == null) i++;
        first = nextType | i;
      }
      else if (i == li) // last deleted
      {
        i = li - 1;
        while (posterity[i] == null) i--;
        last = nextType | i;
      }
    }
    // Mirrors setIndex: power falls only when the last mark above 56 has gone.
    if (mark > 56 && last <= 56) lowerPower();
    return true;
  }
  
  // -------- power --------
  
  void definePower()
  {
    // Folds children's power into this node. Nothing happens when the node is empty or first is
    // above 56. Each child up to mark 55 is added and zeroed; the child at mark 56 is added but
    // keeps its power, and children above 56 are not added.
    int fi,li,i;
    if (first > 56 || count == 0) return;
    if (count == 1)
    {
      power = power + descendant.power;
      if (last < 56) descendant.power = 0;
      return;
    }
    fi = first & 31;
    // With marks of 56 and up present, slot 24 is mark 56; it is added here and the loop stops at
    // slot 23.
    if (last < 56) li = last & 31;
    else
    {
      li = 24;
      Node node1 = posterity[li--];
      if (node1 != null) power = power + node1.power;
    }
    for (i = fi; i <= li; i++)
    {
      Node node1 = posterity[i];
      if (node1 != null)
      {
        power = power + node1.power;
        node1.power = 0;
      }
    }
  }

  // -------- footing --------

  int getDegree() throws IOException
  {
    // Counts footing levels: starting at this node if its mark is 37, else at the node getMark(37)
    // finds, it steps through the first child while the children are identifiers. Returns -1
    // without a 37 node. Example: 37 with identifier child 0, whose child 3 has hub-type children,
    // gives degree 2.
    Node node;
    int degree = 0;
    if (mark == 37) node = this;
    else node = getMark(37);
    if (node == null) return -1;
    // belowInfix looks through the notation level pack adds above identifiers when a power node
    // exists, so that level is not taken for the end of the footing.
    while ((node = node.belowInfix()).deploy() > 0 && node.nextType == 0)
    {
      degree++;
      node = node.getIndex(node.first);
    }
    return degree;
  }

  // With a power node, pack's infix keeps the identifiers one level lower, under the notation.
  Node belowInfix() throws IOException
  {
    // With a power node, the identifiers sit one level lower, under the child at the notation.
    if (deploy() == 1 && nextType > 0 && first == notation) return descendant;
    return this;
  }

  // get footing node at degree or null if error:
  Node getFooting(int level) throws IOException
  {
    // Descends through mark 0 at each level, looking through power infixes; null when a level is
    // missing.
    Node node = this;
    for (int i = 0; i < level; i++)
    {
      node = node.belowInfix().getIndex(0);
      if (node == null) return null;
    }
    return node;
  }

  // insert footing node level times below node:
  void infixFooting(int level) throws IOException
  {
    // Each infix(0) pushes the current content one level down under a new mark-0 child, so level
    // calls add level footing steps.
    if (level <= 0) return;
    for (int i = 0; i < level; i++) infix(0);
    // infix does not mark anything changed, so setChange runs from the lowest new footing level,
    // which marks the new levels and every ancestor.
    Node node = getFooting(level - 1);
    node.setChange();
  }

  // set footing at degree and get end node:
  Node setFooting(int level)
  {
    Node node;
    // Walks mark-0 children level deep, creating any that are missing, and returns the deepest
    // one.
    if (level == 0) return this;
    node = getIndex(0);
    if (node == null)
    {
      node = new Node();
      setIndex(0,node);
      return node.setFooting(level - 1);
    }
    else return node.setFooting(level - 1);
  }

  // -------- trace --------

  // get node after trace in context or null if failure:
  Node getTrace(Trace trace) throws IOException
  { return getTrace(trace,32+28); }

  // get node after trace in context (to mark category) or null if failure:
  Node getTrace(Trace trace,int category) throws IOException
  {
    // The trace's head is an empty start and each later step is followed with getMark. It returns
    // the current node when a step's mark exceeds category (60 by default, leaving steps 61..63
    // unresolved), and null when a needed node is empty or missing.
    Node node0 = this;
    Trace step = trace.next;
    while (true)
    {
      Node node1;
      if (step == null) return node0;
      else if (node0.deploy() == 0) return null;
      // Steps above the category end the walk at the node reached so far.
      if (step.mark > category) return node0;
      node1 = node0.getMark(step.mark);
      if (node1 == null) return null;
      node0 = node1;
      // After a 37 step, the tree's footing degree is matched against the trace's. Example: steps
      // 37,0,0,5 give trace degree 3; with tree degree 1, getTraceFooting skips two mark-0 steps,
      // so the next getMark uses 5.
      if (step.mark == 37 && step.next != null)
      {
        int degree0 = node0.getDegree(); // get reduction degree
        int degree = getTraceDegree(step);
        if (degree0 < degree)
        {
          step = getTraceFooting(step,degree - degree0); // continue step after footing
          if (step == null) return null;
        }
        else if (degree0 > degree)
        {
          node1 = node0.getFooting(degree0 - degree); // get node at trace degree
          if (node1 == null) return null;
          node0 = node1;
        }
      }
      step = step.next;
    }
  }
  
  // get footing degree of trace

  int getTraceDegree(Trace trace)
  {
    // Counts the identifier steps directly after trace, up to the first hub-type step.
    int degree = 0;
    Trace step = trace.next;
    while (step != null)
    {
      if (step.mark > 31) return degree;
      degree++;
      step = step.next;
    }
    return degree;
  }

  // get step after trace footing for level or null if failure:
  Trace getTraceFooting(Trace trace,int level)
  {
    // Advances level steps, each of which must be a mark-0 footing step. It returns the last step
    // skipped so the caller's step = step.next goes on after them, or null on a short trace or a
    // non-zero mark.
    Trace step = trace;
    for (int i = 0; i < level; i++)
    {
      step = step.next;
      if (step == null) return null;
      if (step.mark != 0) return null;
    }
    return step;
  }

  //  set trace nodes in context:
  Node setTrace(Trace trace) throws IOException
  {
    // Creates missing nodes along the trace and returns the last one, resolving marks as getTrace
    // does. A step equal to this node's notation is consumed without descending, and an empty node
    // gets a fresh child at the step's mark. No setChange is done here.
    Trace step = trace.next;
    int mark;
    if (step == null) return this;
    else if (notation == step.mark) return setTrace(step);
    else if (deploy() == 0)
    {
      Node node0 = new Node();
      setIndex(step.mark,node0);
      return node0.setTrace(step);
    }
    // A hub-type step under identifier children pushes them under the notation first.
    int traceNextType = step.mark & 32;
    if (nextType < traceNextType) infix(notation);
    // An identifier step under hub-type children first descends into the notation child without
    // consuming the step.
    if (nextType > traceNextType)
    {
      mark = notation;
      step = trace;
    }
    else mark = step.mark;
    Node node0 = getIndex(mark);
    if (node0 == null)
    {
      node0 = new Node();
      setIndex(mark,node0);
      return node0.setTrace(step);
    }
    else if (mark == 37)
    {
      // At a 37 node the tree is made to match the trace: infixFooting deepens a shallow footing,
      // and setFooting picks or creates the node at the trace's degree in a deeper one.
      int degree0 = node0.getDegree();    // get reduction degree
      int degree = getTraceDegree(step); // get trace degree
      if (degree0 < degree) node0.infixFooting(degree - degree0); // add footing index
      else if (degree0 > degree) node0 = node0.setFooting(degree0 - degree); // get footing node at trace degree
    }
    return node0.setTrace(step);
  }

  //  clear nodes corresponding to trace:
  
  Node clearTrace(Trace trace) throws IOException
  {
    // Removes the end of the trace and prunes nodes that become empty on the way back up. It
    // returns the node the recursive call returned while the child is still in use, and this node
    // otherwise.
    Trace step = trace.next;
    if (deploy() == 0) return this;
    if (step == null) return this;
    int traceNextType = step.mark & 32;
    if (nextType < traceNextType)
    {
      if (notation != step.mark) return this;
      else  return clearTrace(step);
    }
    int mark;
    if (nextType > traceNextType)
    {
      mark = notation;
      step = trace;
    }
    else mark = step.mark;
    Node node0 = getIndex(mark);
    if (node0 == null) return this;
    if (step.mark == 37)
    {
      int degree0 = node0.getDegree();    // get reduction degree
      int degree = getTraceDegree(step); // get trace degree
      if (degree0 < degree) // continue step after footing
      {
        step = getTraceFooting(step,degree - degree0); // continue step after footing
        if (step == null) return this;
      }
      else if (degree0 > degree) // get node at trace degree
      {
        node0 = node0.getFooting(degree0 - degree);
        if (node0 == null) return this;
      }
    }
    // Only a child left with no children is freed and unlinked; clearMark also marks the path
    // changed.
    Node node = node0.clearTrace(step);
    if (node0.count != 0) return node;
    if (node0.address >= 0)
    {
      hub.af.free(node0.address);
      node0.address = -1;
    }
    clearMark(mark);
    return this;
  }

  void setChange()
  {
    // Walks to the root, marking each node changed and dropping its encoding so pack rebuilds it.
    Node node = this;
    while (node != null)
    {
      // Stops at the first node that is already changed and has no packed size, treating its
      // ancestors as already marked.
      if (node.changed && node.size == 0) return;
      node.changed = true;
      node.onset = 0;
      node.size = 0;
      node.block = null;
      node = node.ancestor;
    }
  }

  // set data for saving:
  void pack() throws IOException
  {
    // Builds this node's header in block and its total encoded size, packing children first. An
    // empty or undeployed node is skipped, and size above 0 means the old slice is still valid. It
    // also decides which children get their own file block.
    int fi,li;
    if (count <= 0) return;
    if (size > 0) return;
    // A pending power count is encoded first.
    if (power > 0 && powerNode == null) packPower();
    // A power part can only sit in slot 0 of a hub-type level, so identifier children are pushed
    // under the notation.
    if (powerNode != null && nextType == 0) infix(notation);
    // One child and no power: the chain form or the single-index form.
    if (count == 1 && powerNode == null)
    {
      Node node = descendant;
      int n = 1;
      if (nextType == 0)
      {
        while (true)
        {
          // A level whose only child sits at its own notation is collapsed with jam before
          // chaining, so that redundant level is not stored.
          if (node.count == 1 && node.first == node.notation)
            node.jam(node.descendant);
          // The chain stops at a node with its own block, a hub-type level or a branching node,
          // and at 32 indices, since n - 1 must fit the symbol's five low bits.
          if (node.address < 0 && node.nextType == 0 && node.count == 1)
          {
            node = node.descendant;
            n++;
            if (n <= 31) continue;
          }
          break;
        }
        // For two links the chain header would take 1 + ceil(10/8) = 3 bytes, so the levels are
        // written in the single-index form one at a time.
        if (n == 2)
        {
          node = descendant;
          n = 1;       
        }
      }
      if (n != 1)
      {
        // Size is the symbol plus ceil(5n/8) index bytes: n = 3 gives 15 bits, 2 bytes, size 3.
        // Each link's low five bits are packed low first, as deploy unpacks them.
        size = (int) Math.ceil(n*5.0/8) + 1;
        block = new byte[size];
        block[0] = (byte)(64 | nextType | (n - 1));
        int j = 1;
        int k = 0;
        int buf = 0;
        Node node1 = descendant; // repeated to leaf
        while (true)
        {
          // Whenever 8 bits are collected, one byte is written and the remaining bits shift down.
          buf |= (node1.mark & 31) << k;
          k += 5;
          if (k > 7)
          {
            block[j++] = (byte) buf;
            buf >>>= 8;
            k -= 8;
          }
          if (node1 == node) break;
          // Intermediate links are marked changed with no encoding of their own, so save1 passes
          // over them as having size 0.
          if (!node1.changed)
          {
            node1.changed = true;
            node1.size = 0;
            node1.block = null;
            node1.onset = 0;
          }
          node1 = node1.descendant;
        }
        if (k > 0) block[j++] = (byte) buf;
      }
      else
      {
        // A single symbol byte holding the child's full mark; bit 32 in it is read back by deploy
        // as nextType.
        size = 1;
        block = new byte[size];
        block[0] = (byte) node.mark;
      }
      // The leaf is packed and then placed. An addressed leaf is inlined again when the combined
      // size stays within minPartition; otherwise it costs a 4-byte reference.
      node.pack();
      if (node.address >= 0)
      {
        if (size + node.size <= PN.minPartition)
        {
          hub.af.free(node.address);
          node.address = -1;
          size += node.size;
        }
        else size += 4;
      }
      else
      {
        // An inline leaf that would push the node past maxPartition gets its own block. This
        // node's own block, unless it is the root, is then freed.
        if (size + node.size > PN.maxPartition)
        {
          node.address = hub.af.alloc();
          if (address >= 0 && ancestor != null)
          {
            hub.af.free(address);
            address = -1;
          }
          node.changed = true;
          size += 4;
        }
        else size += node.size;
      }
      return;
    }
    else
    {
      // Bitmap form. Each part costs its size plus a size prefix of 1 byte, or 2 bytes above 127;
      // an addressed child costs 4 plus a prefix. Example: a 200-byte inline child costs 202, an
      // addressed one 5.
      int partSize;
      Node node = null;
      int vector = 0;
      int minMark = -1;
      int minSize = PN.maxPartition;
      int i = 0;
      fi = first & 31;
      li = last & 31;
      // The power part takes bit 0 of the bitmap and comes first, as deploy expects.
      if (powerNode != null)
      {
        vector = 1;
        partSize = powerNode.size;
        if (partSize > 127) size = partSize + 2;
        else size = partSize + 1;
      }
      if (count != 1)
        for (i = fi; i <= li; i++)
        {
          node = posterity[i];
          if (node != null)
          {
            vector |= (1 << i);
            node.pack();
            if (node.address >= 0)
            {
              // The smallest addressed child within minPartition is remembered as the first
              // candidate for inlining.
              if ( node.size <= PN.minPartition && node.size < minSize)
              {
                minMark = i;
                minSize = node.size;
              }
              partSize = 4;
            }
            else partSize = node.size;
            if (partSize > 127) size = size + partSize + 2;
            else size = size + partSize + 1;
          }
        }
      else 
      {
        // Power plus one child: a small addressed child is inlined at once.
        node = descendant;
        vector |= (1 << (node.mark & 31));
        node.pack();
        if (node.address >= 0)
        {
          if (node.size <= PN.minPartition)
          {
            hub.af.free(node.address);
            node.address = -1;
            partSize = node.size;
          }
          else partSize = 4;
        }
        else partSize = node.size;
        if (partSize > 127) size = size + partSize + 2;
        else size = size + partSize + 1;
      }
      // Header: symbol 128 | nextType with bit k set for each non-zero byte k of the 32-bit
      // bitmap, followed by those bytes. Example: bitmap bits 0 and 17 set bits 0 and 2 of the
      // symbol, and n = 3.
      int n = 1;
      int symbol = 128 | nextType;
      int cursor = 255;
      for (int k = 0; k < 4; k++)
      {
        if ((vector & cursor) != 0)
        {
          n++;
          symbol |= (1 << k);
        }
        cursor <<= 8;
      }
      // block holds only the header; save1 appends the parts after it.
      size += n;
      block = new byte[n];
      block[0] = (byte)symbol;
      int j = 1;
      for (int k = 0; k < 4; k++)
      {
        cursor = vector & 255;
        if (cursor != 0) block[j++] = (byte) cursor;
        vector >>>= 8;
      }
      // Inlines addressed children, smallest first, while the result stays within maxPartition.
      // Each swap removes the 4-byte reference and adds the child's size, plus one more prefix
      // byte above 127.
      while (minMark >= 0 && size - 2 + minSize <= PN.maxPartition)
      {      
        node = posterity[minMark];
        hub.af.free(node.address);
        node.address = -1;
        size = size - 4;
        size += minSize;
        if (minSize > 127) size++;
        // get next min address:
        minMark = -1;
        minSize = PN.maxPartition;
        // New candidates are sought only while the node is still within minPartition.
        if (size <= PN.minPartition)
        for (i = fi; i <= li; i++)
        {
          node = posterity[i];
          if (node != null && node.address >= 0
              && node.size < PN.minPartition
              && node.size < minSize)
          {
            minSize = node.size;
            minMark = i;
          }
        }
      }
      // Moves the largest inline non-empty child to its own block until the encoding fits
      // maxPartition. Each move replaces that child's size, and an extra prefix byte above 127,
      // with a 4-byte reference, and marks it changed so save2 writes it through save3.
      while (size > PN.maxPartition)
      {
        partSize = 0;
        if (count != 1)
        {        
          for (i = fi; i <= li; i++)
          {
            node = posterity[i];
            if (node != null && node.count != 0 && node.address < 0)
            {
              if (node.size > partSize)
              {
                cursor = i;
                partSize = node.size;
              }
            }
          }
          node = posterity[cursor];
        }
        else
        {
          node = descendant;
          partSize = node.size;
        }
        node.address = hub.af.alloc();
        node.changed = true;
        size = size - partSize;
        if (partSize > 127) size--;
        size += 4;
      }
    }
  }

  void packPower()
  {
    // Encodes power as a trace path below a new hub-type node with mark 32 and packs it, ready for
    // slot 0; I/O failures are only printed. restorePower reads such a path back five bits per
    // level.
    powerNode = new Node(32);
    powerNode.hub = hub;
    Trace trace = new Trace(power,31,5);
    try { powerNode.setTrace(trace); powerNode.pack(); }
    catch (IOException e) { e.printStackTrace(); }
  }

  void jam(Node node) throws IOException
  {
    // Takes over node's content, collapsing one level. When both have blocks the child's block is
    // freed; otherwise this node adopts the child's.
    node.deploy();
    if (node.address >= 0)
    {
      if (address >= 0)
      {
        hub.af.free(node.address);
        node.address = -1;
      }
      else address = node.address;
    }
    // Nested single children at their own notation collapse too, so only the deepest such node is
    // taken over.
    if (node.count == 1 && node.first == node.notation)
    {
      jam(node.descendant);
      return;
    }
    // An unchanged child's slice stays valid, so it is adopted along with its content.
    if (!node.changed)
    {
      size = node.size;
      onset = node.onset;
      block = node.block;
    }
    count = node.count;
    changed = node.changed;
    nextType = node.nextType;
    first = node.first;
    last = node.last;
    descendant = node.descendant;
    posterity = node.posterity;
    // Reparents the adopted children so they point at this node.
    if (count != 1)
    {
      int fi = first & 31;
      int li = last & 31;
      for (int i = fi; i <= li; i++)
        if (posterity[i] != null) posterity[i].ancestor = this;
    }
    else descendant.ancestor = this;
  }

  // -------- save --------

  // set data and save data in current file:
  void save() throws IOException
  {
    // Writes the changed tree rooted here. The node gets a block if it has none, is packed, and
    // its size prefix and contents are laid out in a full block, with subordinate blocks written
    // by save3 along the way. startSaving and stopSaving bracket the whole write.
    if (!changed) return;
    if (hub.af.bind == null) hub.open();
    hub.af.startSaving();
    if (address < 0) address = hub.af.alloc();
    pack();
    hub.af.spaceSaving();
    byte[] aFileBlock = new byte[PN.blockLength];
    int pos = PN.writeSize(size,aFileBlock,0);
    save1(aFileBlock,pos);
    // After the root's content, PN.RN is written at the end when the block still has room for it.
    if (address == 0)
    {
      Int1 nSize = new Int1(0);
      pos = PN.readSize(aFileBlock,0,nSize);
      pos += nSize.value;
      if (pos + 3 < PN.blockLength)
        PN.writeAddress(PN.RN,aFileBlock,pos);
    }
    hub.af.write(aFileBlock,address);
  
    hub.af.stopSaving();
  }

  // real save procedure for 1st (address) node, or for node below address for single:

  void save1(byte[] aFileBlock, int pos) throws IOException
  {
    // Copies this node's encoding into aFileBlock at pos and rebinds block and onset to it, so
    // later deploys read the new image. It prints an error and the tree when a non-empty node has
    // no block, which happens when pack has not run.
    if (count == 0) return;    
    if (block == null)
    {
      System.out.println("ERROR: block==null");
      print();
      return;
    }
    // A slice from an earlier read already holds the children's encodings, so it is copied whole.
    if (onset > 0) // initially saved, address>0
    {
      System.arraycopy(block,onset,aFileBlock,pos,size);
      block = aFileBlock;
      onset = pos;
      return;
    }
    else
    {
      // A header from pack is copied, and the children are written after it.
      System.arraycopy(block,0,aFileBlock,pos,block.length);
      onset = pos;
      pos += block.length;
    }
    block = aFileBlock;
    if (count == 1 && powerNode == null)
    {
      Node node;
      node = descendant;
      // Chain links have size 0 after pack and are passed over; their indices are already in the
      // header.
      while (node.count == 1 && node.size == 0)
      {
        node.changed = false;
        node = node.descendant;
      }
      // The chain's end is written to its own block with a reference here; otherwise it is written
      // inline without a size prefix, matching the leaf slice deploy derives from the parent's
      // size.
      if (node.address >= 0) // in this case address=0
      {
        node.save3();
        PN.writeAddress(node.address,aFileBlock,pos);
      }
      else node.save1(aFileBlock,pos);
      changed = false;
      return;
    }
    else
    if (powerNode != null)
    {
      // The power part goes first, then the children by ascending slot, each through save2.
      pos = powerNode.save2(aFileBlock,pos);
    }
    if (count == 1)
    {
      Node node = descendant;
      node.save2(aFileBlock,pos);
      changed = false;
      return;
    }
    int fi = first & 31;
    int li = last & 31;
    for (int i = fi; i <= li; i++)
    {
      Node node = posterity[i];
      if (node != null) pos = node.save2(aFileBlock,pos);
    }
    changed = false;
  }

  // return onset + block size:
  int save2(byte[] aFileBlock,int pos) throws IOException
  {
    // An addressed child is written as size prefix 4 and a reference, with its own block written
    // by save3; an inline one as its size and encoding. Returns the position after the part.
    if (address >= 0)
    {
      int partSize = 4;
      pos = PN.writeSize(partSize,aFileBlock,pos);
      save3();
      pos = PN.writeAddress(address,aFileBlock,pos);
    }
    else
    {
      pos = PN.writeSize(size,aFileBlock,pos);
      save1(aFileBlock,pos);
      pos += size;
    }
    return pos;        
  }

  void save3() throws IOException
  {
    // Writes a changed node that has its own block into a full block.
    if (!changed) return;
    // Address 0 is replaced with a freshly allocated block before writing.
    if (address == 0) address = hub.af.alloc();
    byte[] aFileBlock = new byte[PN.blockLength];
    int pos = PN.writeSize(size,aFileBlock,0);
    save1(aFileBlock,pos);
    hub.af.write(aFileBlock,address);
  }
  
  // clear count and descendants below all first-mark - park nodes in memory:
  boolean store() throws IOException
  {
    // Unloads children to save memory. The hub's top node is saved as a whole, and each child is
    // then undeployed to reload from the new image; other nodes go through store(fi, li) over all
    // their slots.
    if (count <= 0) return false;
    int fi = first & 31;
    int li = last & 31;
    if (this != hub.node) return store(fi,li);
    else
    {
      save();
      if (count == 1)
      {
        descendant.ploy();
        return true;
      }
      else
      {
        for (int i = fi; i <= li; i++)
          if (posterity[i] != null)
            posterity[i].ploy();
      }    
    }
    return true;
  }

  // clear count and descendants
  
  void ploy()
  {
    // Drops children and sets count -1, so the next deploy rebuilds them from block, onset and
    // size; that slice must already reflect the current content.
    count = -1;
    descendant = null;
    posterity = null;
  }

  void ploy1()
  {
    // Chain links built by deploy have no slice, so unloading starts at the first node down the
    // single-child chain that has one.
    Node node = this;
    while (true) // get first mark
    {
      if (node.block != null)
      {
        node.count = -1;
        node.descendant = null;
        node.posterity = null;
        return;
      }
      node = node.descendant;
      if (node == null) return;
    }
  }

  boolean store(int fi,int li) throws IOException
  {
    // False when the node is empty or the slot range misses first..last.
    if (count <= 0 || fi > (last & 31) || li < (first & 31)) return false;
    // Unchanged children only need unloading.
    if (!changed)
    {
      if (count != 1) 
      {
        for (int i = fi; i <= li; i++)
          if (posterity[i] != null)
            posterity[i].ploy();
      }
      else descendant.ploy1();
      return true;
    }
    // Changed children are encoded by store1 within one startSaving and stopSaving bracket.
    if (hub.af.bind == null) hub.open();
    hub.af.startSaving();
    if (count != 1)
    { 
      for (int i = fi; i <= li; i++)
        if (posterity[i] != null)
          posterity[i].store1();
    }
    else descendant.store1();
    hub.af.stopSaving();
    return true;
  }

  void store1() throws IOException
  {
    // Packs and encodes this node. An addressed node goes into a full block that is written to the
    // file; otherwise a buffer of size + 2, with room for a two-byte size prefix, becomes the
    // in-memory slice.
    pack();
    hub.af.spaceSaving();
    byte[] aFileBlock;
    if (address >= 0)
    {
      if (address == 0) address = hub.af.alloc();
      aFileBlock = new byte[PN.blockLength];
    }
    else aFileBlock = new byte[size + 2];
    int pos = PN.writeSize(size,aFileBlock,0);
    save1(aFileBlock,pos);
    if (address >= 0) hub.af.write(aFileBlock,address);
    // An empty node stays deployed: undeployed, it would have no slice to rebuild from.
    if (count != 0) ploy();
  } 

  // -------- restore --------

  // get cache status of address, return true if state has changed:
  boolean restore() throws IOException
  {
    // Discards the in-memory content of a changed node that has its own block, so the next deploy
    // reloads the saved image. False when the node is unchanged or has no block of its own.
    if (!changed) return false;
    if (address < 0) return false;
    changed = false;
    ploy();
    // The slice becomes just an address reference; address is reset because deploy reads it again
    // from that reference.
    block = new byte[4];
    onset = 0;
    size = PN.writeAddress(address,block,0);
    address = -1;
    return true;
  }

  // clear descendants and address - all subordinates are removed:
  boolean delete() throws IOException
  {
    // Drops children and the slice, leaving an empty node with no block that deploy reports as
    // empty.
    ploy();
    block = null;
    onset = 0;
    size = 0;
    address = -1;
    changed = false;
    return true;
  }

  // -------- sequential context resource --------

  // get next object after trace in context or null if failure:
  // this node includes trace (scan entry is correct):
  Node getNextNode(int category,int resolution,Node basis,Trace trace) throws IOException
  {
    // Finds the node after the trace position in context order. It descends the trace while it
    // matches the tree; once the trace leaves the tree it continues with the next sibling or
    // climbs with nextUpNode. Throws on an empty node.
    int ind;
    Node node;
    if (deploy() == 0)
      throw new IndexOutOfBoundsException("Unexpected empty node. System error, please direct to TechCenter");
    // An exhausted trace means the current node is the position, so the search starts with its own
    // descendants.
    if (trace.next == null) return nextNode(category,resolution,basis);
    int traceNextType = trace.next.mark & 32;
    // With identifier children and a hub-type step, a step of 56 or a notation below this one
    // means all of this node's content comes after; an equal notation consumes the step.
    if (nextType < traceNextType)
    {
      if (trace.next.mark == 56) // null can be only following context object
        return nextNode(category,resolution,basis);
      if (notation > trace.next.mark) return nextNode(category,resolution,basis); // notation index
      if (notation == trace.next.mark) return getNextNode(category,resolution,basis,trace.next);
      return null;
    }
    else
    {
      // An identifier step under hub-type children is looked up inside the notation child, as
      // getMark does.
      if (nextType > traceNextType) ind = notation;
      else ind = trace.next.mark;
      node = getIndex(ind);
      if (node != null) return node.getNextNode(category,resolution,basis,trace.next);
      // A step beyond every child leaves nothing here, so the search climbs.
      if (ind > last) return nextUpNode(category,resolution,basis);
      if (count != 1)
      {
        int li,i,fi;
        fi = ind & 31;
        if (last > 45) li = 13; // descendant with scan mark (45) can be only first
        else li = last & 31;
        for (i = fi + 1; i <= li; i++)
        { node = posterity[i]; if (node != null) break; }
      }
      else // (count == 1
      {
        // null can be only descendant of context; a mark above the category is not walked
        if (last == 56 || last > category) node = null;
        else node = descendant;
      }
      // The first sibling found is returned when it meets the criterion; otherwise its descendants
      // are searched.
      if (node == null) return nextUpNode(category,resolution,basis);
      else if (node.hasCriterion(category,resolution,64)) return node;
      return node.nextNode(category,resolution,basis);
    }
  }

  // get next descendant in context:
  Node nextNode(int category,int resolution,Node basis) throws IOException
  {
    // Depth-first search for the next node meeting hasCriterion with active sense (64). Later
    // children of this node are reached when the recursive call on the first child climbs back
    // through it.
    Node node;
    if (deploy() > 0)
    {
      // The child at mark 56 is visited before the others when the category reaches it.
      if (category >= 56 && nextType > 0)
      {
        node = getIndex(56);
        if (node != null && node.deploy() != 0)
        {
          if (node.hasCriterion(category,resolution,64)) return node;
          Node node1 = node.nextNode(category,resolution,basis);
          if (node1 != null) return node1;
        }
      }
      // Only a first child within the category is descended.
      if (first <= category)
      {
        if (count == 1) node = descendant;
        else node = posterity[first & 31];
        if (node.deploy() != 0)
        {
          if (node.hasCriterion(category,resolution,64)) return node;
          Node node1 = node.nextNode(category,resolution,basis);
          if (node1 != null) return node1;
        }
      }
    }
    // Climbs to basis, scanning later siblings at each level up to slot 13 (mark 45) when
    // connection marks exist; single-child levels have no siblings.
    node = this;
    while (node != basis)
    {
      int mark0 = node.mark;
      node = node.ancestor;
      if (node.first <= 45 && node.count != 1)
      {
        int i,li;
        // The 56 child was visited before the others, so after it the scan starts from the first
        // slot.
        if (mark0 == 56) // null can be only one descendant
          i = node.first & 31;
        else i = (mark0 & 31) + 1;
        if (node.last > 45) li = 13;
        else li = node.last & 31;
        for (; i <= li; i++)
        {
          Node node1 = node.posterity[i];
          if (node1 != null && node1.deploy() != 0)
          {
            if (node1.hasCriterion(category,resolution,64)) return node1;
            node1 = node1.nextNode(category,resolution,basis);
            if (node1 != null) return node1;
          }
        }
      }
    }
    return null;
  }

  // get next ancestoral node in context:
  Node nextUpNode(int category,int resolution,Node basis) throws IOException
  {
    // The climbing half of nextNode, without searching this node's own descendants.
    Node node = this;
    while (node != basis)
    {
      int mark0 = node.mark;
      node = node.ancestor;
      if (node.first <= 45 && node.count != 1)
      {
        int i,li;
        if (mark0 == 56) // null can be only one descendant
          i = node.first & 31;
        else i = (mark0 & 31) + 1;
        if (node.last > 45) li = 13;
        else li = node.last & 31;
        for (; i <= li; i++)
        {
          Node node1 = node.posterity[i];
          if (node1 != null && node1.deploy() != 0)
          {
            if (node1.hasCriterion(category,resolution,64)) return node1;
            node1 = node1.nextNode(category,resolution,basis);
            if (node1 != null) return node1;
          }
        }
      }
    }
    return null;
  }

  // get last descendant in context or null if failure:
  Node lastNode(int category) throws IOException
  {
    Node node;
    // Returns the last node in context order by following the last child at each level, until a
    // node whose first child is above the category.
    if (deploy() == 0) return null;
    if (first > category) return this;
    if (count == 1) node = descendant;
    else if (last <= 45)
    {
      node = posterity[last & 31];
    }
    else
    {
      // With connection marks present, the highest occupied slot up to 13 is used, unless first is
      // the category itself.
      if (first != category)
      {              
        int fi = first & 31;
        int li = 13;
        node = null;
        for (int i = li; i >= fi; i--)
        {
          node = posterity[i];
          if (node != null) break;
        }
      }
      else node = posterity[first & 31]; // current context
    }
    if (node == null) return null;
    return node.lastNode(category);
  }
  
  // free address in all ancestors for specified context:
  Node freeAncestors() throws IOException
  {
    // Prunes upward: while the node is empty, not the root and not mark 57, its block is freed and
    // it is removed from its parent. Returns the first node left standing.
    Node node = this;
    while (node.count == 0 && node.ancestor != null && node.mark != 57)
    {
      if (node.address >= 0)
      {
        hub.af.free(node.address);
        node.address = -1;
      }
      int mark = node.mark;
      node = node.ancestor;
      node.clearMark(mark);
    }
    return node;
  }

  // -------- deploy interface --------

  // return true if node correlates with concept:

  boolean correlates(Node node) throws IOException
  {
    // Empty nodes correlate with anything; only two nodes with identifier children and different
    // notations do not.
    if (deploy() == 0 || node.deploy() == 0) return true;
    if (nextType == 0 && node.nextType == 0 && notation != node.notation) return false;
    return true;
  }

  // set specified concept, starting with current node, return last node:

  Node setCorrelating(Node node) throws IOException
  {
    Node result;
    // On a mismatch a fresh node is set at the other node's notation and returned.
    if (correlates(node)) return this;
    result = new Node();
    setIndex(node.notation,result);
    return result;
  }

  // return value or null if failure:
  
  Node get(Trace trace, Node node, int category, int sense0, int sense, int resolution0, int resolution,
           boolean complete0, boolean complete) throws IOException
  {
    Node nt;
    // Resolves the trace with getTrace, limited to the category, then runs a plain Get or a match
    // against node.
    if (!hasMark()) return null;
    if (trace != null && trace.next != null)
    {
      nt = getTrace(trace,category);
      if (nt == null) return null;
    }
    else nt = this;
    // Without a node to match, the plain query runs from the trace's end.
    if (node == null) return nt.get(category,resolution);
    // not null
    else return nt.get(node,category,sense0,sense,resolution0,resolution,complete0,complete);
  }

  // return true if argument match concept:
                       
  boolean has(Trace trace, Node node, int category, int sense0, int sense, int resolution) throws IOException
  {
    Node nt;
    if (!hasMark()) return false;
    if (trace != null && trace.next != null)
    {
      nt = getTrace(trace,category);
      if (nt == null) return false;
    }
    else nt = this;
    if (node == null) return true;
    else return nt.has(node,category,sense0,sense,resolution);
  }

  // return true if success:
  boolean set(Trace trace, Node node, int category, int sense, int resolution)
      throws IOException
  {
    Node nt;
    // Deploys first so setTrace sees the existing children. Without a node, the trace's end gets
    // concept mark 57.
    deploy();
    if (trace != null && trace.next != null) nt = setTrace(trace);
    else nt = this;
    if (node == null) return nt.setConcept();
    // not null
    else return nt.set(node,category, sense, resolution);
  }

  // return true if argument does not match concept:
  boolean clear(Trace trace, Node node, int category, int sense, int resolution) throws IOException
  {
    // Uses getTrace with its default category of 60. After clearing, the trace path is pruned when
    // its end became empty, and this node's block is freed when this node ended empty.
    boolean b;
    Node nt;
    if (!hasMark()) return false;
    if (trace != null && trace.next != null)
    {
      nt = getTrace(trace);
      if (nt == null) return false;
    }
    else nt = this;
    if (node == null) b = nt.clear(category,resolution);
    // not null
    else b = nt.clear(node,category, sense, resolution);
    if (nt.count == 0) clearTrace(trace);
    if (count == 0 && address >= 0)
    {
      hub.af.free(address);
      address = -1;
    }
    return b;
  }

  // getConnect:

  Node getConnect(int connect) throws IOException
  {
    // Null when the connection is absent or empty.
    if (!hasConnect(connect)) return null;
    return getIndex(connect);
  }

  Node getConnect(int connect, Trace trace, Node node, int category,
      int sense0, int sense, int resolution0, int resolution,
                       boolean complete0, boolean complete) throws IOException
  {
    Node nc = getConnect(connect);
    if (nc == null) return null;
    else return nc.get(trace,node,category,sense0,sense,resolution0,resolution,complete0,complete);
  }

  // -------- node level: query and set methods  --------

  boolean hasNotation(int category) throws IOException
  {
    // True when some child mark is at or below the category.
    if (deploy() == 0) return false;
    if (first <= category) return true;
    return false;
  }
  
  boolean hasConcept() throws IOException
  {
    // Mark 57 holds the concept.
    return hasMark(57);
  }

  boolean hasConcept(int category) throws IOException
  {
    // True when some child mark lies above the category, or, for category 57, when mark 57 is
    // present.
    if (deploy() == 0) return false;
    if (last <= category &&
     !(category == 57 && hasMark(57)))
      return false;
    return true;
  }

  boolean hasConnect(int connect) throws IOException
  {
    // The connection child must exist and be non-empty.
    if (deploy() == 0) return false;
    if (last < connect) return false;
    Node n = getIndex(connect);
    if (n == null || n.deploy() == 0) return false;
    return true;
  }

  boolean hasConnect() throws IOException
  {
    // Looks for a non-empty child at marks 46..60, that is slots 14..28; a single child above 45
    // is itself the connection.
    if (deploy() == 0) return false;
    if (last <= 45) return false;
    if (count > 1)
    {
      for (int i = 46; i <= 60; i++)
      {
        Node n = posterity[i & 31];
        if (n != null && n.deploy() != 0) return true;
      }
      return false;
    }
    if (descendant.deploy() != 0) return true;
    return false;
  }
 
  boolean hasConnect(int connect, Trace trace, Node node, int category,
                       int sense0, int sense, int resolution) throws IOException
  {
    Node nc = getConnect(connect);
    if (nc == null) return false;
    return nc.has(trace,node,category,sense0,sense,resolution);
  }

  boolean setConcept() throws IOException
  {
    // Sets mark 57 only when no concept exists, then marks the path changed.
    if (hasConcept()) return false;
    setMark(57,new Node());
    setChange();
    return true;
  }

  // set connection (true) or set Concept if exisiting (true):

  boolean setConnect(int connect, Trace trace, Node node, int category, int sense, int resolution)
                     throws IOException
  {                     
    // A missing connection node is created first.
    Node nc = getMark(connect);
    if (nc == null)
    {
      nc = new Node();
      setMark(connect,nc);                          
    }
    return nc.set(trace,node,category, sense, resolution);
  }

  boolean clearConcept() throws IOException
  {
    // Empties the concept node and frees its block before removing mark 57.
    if (!hasConcept()) return false;
    Node nc = getIndex(57);
    if (nc.deploy()!=0)
    {
      nc.clearMark();
      if (nc.address >= 0)
      {
        hub.af.free(nc.address);
        nc.address = -1;
      }
    }
    clearIndex(57);
    setChange();
    return true;
  }

  boolean deleteConnect() throws IOException
  {
    // Removes every child above mark 45, the concept at 57 included, clearing each subtree and
    // freeing its block. Example: children 38, 40 and 57 leave two children, and last is found
    // again by scanning down from slot 13 to slot 8, giving 40.
    boolean result = false;
    Node nc;
    int fi,li,i;
    if (deploy()==0 || last <= 45) return false;
    if (count == 1)
    {
      nc = getIndex(last);
      result = nc.clearMark();
      if (nc.address >= 0)
      {
        hub.af.free(nc.address);
        nc.address = -1;
      }
      if (last != 57) return clearMark(last);
      return result;
    }
    // When first is above 45 every child is a connection, so first becomes 0 and the scan starts
    // at slot 0.
    if (first <= 45) fi = 14;
    else
    {
      first = 0;
      fi = first & 31;
    }
    li = last & 31;
    // last is 0 while slots are cleared and is recomputed below.
    last = 0;
    for (i = fi; i <= li; i++)
    {
      nc = posterity[i];
      if (nc != null)
      {
        result |= nc.clearMark();
        if (nc.address >= 0)
        {
          hub.af.free(nc.address);
          nc.address = -1;
        }
        count--;
        posterity[i] = null;
        result = true;
      }
    }
    // Recomputes the node's form: no children drops the array, one child returns to the single
    // form, and more rescans for last.
    if (count == 0)
    {
      posterity = null;
      return result;
    }
    if (count == 1)
    {
      if (first == 0) first = last;
      else last = first;
      descendant = posterity[last & 31];
      posterity = null;
      return result;
    }
    if (last != 0) return result;
    // last deleted
    for (i = fi - 1; posterity[i] == null; i--)
      ;
    last = 32 | i;
    return result;
  }

  boolean deleteConnect(int connect) throws IOException
  {
    Node nc = getConnect(connect);
    if (nc == null) return false;
    nc.clearMark();
    if (nc.address >= 0)
    {
      hub.af.free(nc.address);
      nc.address = -1;
    }
    return clearMark(connect);
  }

  boolean deleteConnect(int connect, Trace trace, Node node, int category, int sense,
      int resolution) throws IOException 
  {
    Node nc = getConnect(connect);
    if (nc == null) return false;
    nc.clear(trace,node,category,sense,resolution);
    if (nc.count == 0) clearMark(connect);
    return true;
  }

  boolean clearConnect() throws IOException
  {
    // Like deleteConnect, but the concept node at 57 is emptied and kept. Example: children 40, 50
    // and 57 lose 50, keep an empty 57, and last becomes 57.
    boolean result = false;
    int fi;
    if (deploy()==0 || last <= 45) return false;
    Node nc;
    if (count == 1)
    {
      nc = getIndex(last);       
      result = nc.clearMark();
      if (nc.address >= 0)
      {
        hub.af.free(nc.address);
        nc.address = -1;
      }
      if (last != 57) return clearMark(last); // possible concept
      return result;
    }
    int li,i,ci;
    if (first <= 45) fi = 14;
    else
    {
      first = 0;
      fi = first & 31;
    }
    li = last & 31;
    ci = 57 & 31;
    last = 0;
    for (i = fi; i <= li; i++)
    {
      nc = posterity[i];
      if (nc != null)
      {
        result |= nc.clearMark();
        if (nc.address >= 0)
        {
          hub.af.free(nc.address);
          nc.address = -1;
        }
        // Slot 25 is mark 57; keeping it restores last to 57.
        if (i == ci) last = 57;
        else
        {
          count--;
          posterity[i] = null;
          result = true;
        }
      }
    }
    if (count == 0)
    {
      posterity = null;
      return result;
    }
    // With first at 0 every other child was a connection, so only 57 is left.
    if (count == 1)
    {
      if (first == 0) first = last;
      else last = first;
      descendant = posterity[last & 31];
      posterity = null;
      return result;
    }
    if (last != 0) return result;
    // last deleted
    for (i = fi - 1; posterity[i] == null; i--)
      ;
    last = 32 | i;
    return result;
  }

  boolean clearConnect(int connect) throws IOException
  {
    // Empties the connection; it is removed unless it is the concept at 57, which stays as an
    // empty node.
    Node nc = getConnect(connect);
    if (nc == null) return false;
    nc.clearMark();
    if (nc.address >= 0)
    {
      hub.af.free(nc.address);
      nc.address = -1;
    }
    if (connect != 57) return clearMark(connect);
    else return true;
  }

  boolean clearConnect(int connect,Trace trace, Node node, int category, int sense,
                       int resolution)  throws IOException 
  {
    // Clears inside the connection by trace and drops it when empty, except the concept node.
    Node nc = getConnect(connect);
    if (nc == null) return false;
    nc.clear(trace,node,category,sense,resolution);
    if (nc.count == 0 && connect != 57) clearMark(connect);
    return true;
  }

  Node seekKeyNode(int category) throws IOException
  {
    // Descends single-child levels until a child above the category appears or the node branches;
    // null on an empty level.
    if (hasConcept(category) || count > 1) return this;
    if (count == 0) return null;
    return descendant.seekKeyNode(category);
  }

  // -------- power --------

  void upperPower()
  {
    // On a node whose mark is 56 or more, or on the root, power is restored from powerNode, then
    // raised by one, and powerNode is dropped so pack re-encodes it.
    if (mark >= 56 || ancestor == null)
    {
      restorePower();
      powerNode = null;
      power++;
    }
    // The change continues upward while the mark is 56 or less. Example: from mark 40 nothing
    // changes and the ancestor is tried; at mark 57 power rises and the walk stops.
    if (mark <= 56 && ancestor != null) ancestor.upperPower();
  }

  void lowerPower()
  {
    // The same walk as upperPower, lowering power by one.
    if (mark >= 56 || ancestor == null)
    {
      restorePower();
      powerNode = null;
      power--;
    }
    if (mark <= 56 && ancestor != null) ancestor.lowerPower();
  }

  // if power == 0, restore from node extension,
  // return -1 if failure:

  long restorePower()
  {
    Node node;
    // A positive power is current; otherwise the digits are rebuilt from powerNode five bits per
    // level. Example: path 3 then 1 gives (3 << 5) | 1 = 97; -1 on an I/O failure.
    if (power > 0) return power;
    if (powerNode == null) return 0;
    try
    {
      node = powerNode;
      // Follows the single-child path below powerNode, appending each mark as the next digit.
      while (node.deploy() != 0)
      {
        node = node.descendant;
        power = (power << 5) | node.mark;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return -1;
    }
    return power;
  }

  // -------- utilities --------

  // nodes: disk, n,n:n,n:n:n,n,n,n,n,n:n,n,...

  void print() throws IOException
  { print(new PrintWriter(System.out)); }

  void print(PrintWriter out) throws IOException
  {
    // Prints the mark path from the root, then the subtree with a budget of 1000 characters.
    out.print("Node=");
    printAncestor(out);
    out.println();
    printDescendants(out,0,1000);
    out.println();
    out.flush();
  }

  /**
   * Recurses to the root first, so marks print root first, separated by ':'.
   */
  void printAncestor(PrintWriter out) throws IOException
  {
    if (ancestor != null)
    {
      ancestor.printAncestor(out);
      out.print(':');
    }
    out.print(mark);
  }
  

  // return number of spaces not printed, putting in recursive argument:

  int printDescendants(PrintWriter out, int shift, int limit) throws IOException
  {
    // Prints this mark, a ':' and the children; the first child continues the line and later ones
    // start new lines indented to shift. Returns the unused budget.
    int fi,li;
    fi = first&31;
    li = last&31;
    // Deeper than 80 columns or out of budget, nothing more is printed.
    if (shift > 80 || limit <= 0) return limit;
    String s = String.valueOf(mark);
    // The starting node's mark was already printed by printAncestor.
    if (shift != 0)
    {
      out.print(s);
      shift += s.length();
      limit -= s.length();
    }
    if (deploy() <= 0) return limit;
    out.print(':');
    shift++;
    limit--;
    boolean initiate = true;
    // A null descendant means array form, or no children when the slots are empty.
    if (descendant == null)


      for (int i = fi; i <= li; i++)
      {
        if (posterity[i] == null) continue;
        if (initiate) initiate = false;
        else limit = printLineSpace(out,shift,limit);

        limit = posterity[i].printDescendants(out,shift,limit);
      }
    else 
    {
      limit = descendant.printDescendants(out,shift,limit);
    }
    return limit;  
  }

  // print line space and tab:

  int printLineSpace(PrintWriter out, int shift, int limit) throws IOException
  {
    // The indentation counts against the budget.
    out.println();
    limit -= shift;
    for (int i = 0; i < shift; i++) out.print(' ');
    return limit;
  }

  Node seekClassDefnNode() throws IOException
  {
    Node n;
    // Descends single-child levels to a node with a child above 56; on the way back it accepts the
    // deepest node with a child at 56.
    if (hasConcept(56)) return this;
    if (count == 1)
    {
      n = descendant.seekClassDefnNode();
      if (n == null && hasIndex(56)) return this;
      return n;
    }
    return null;
  }
  
  
  int depends(Node n)
  {
    String thisPath, otherPath;
    Trace thisTrace, otherTrace, thisRest, otherRest;
    // Compares the definition paths of two nodes. It returns -1 when the hubs have different or
    // empty absolute paths or the normalized traces differ per Trace.equals. It returns 0 for the
    // same node or equal remainders, 1 when the other node's remainder is non-empty, and 2
    // otherwise.
    if (this == n) return 0;
    // Nodes of two hub objects count as comparable only when both hubs report the same absolute
    // path.
    if (hub != n.hub) 
    {
      thisPath = hub.getAbsolutePath();
      otherPath = n.hub.getAbsolutePath();
      if (thisPath.length() == 0 || otherPath.length() == 0) return -1;
      if (!thisPath.equals(otherPath)) return -1;
    }
    thisTrace = defTrace();
    otherTrace = n.defTrace();
    Concept.normal(thisTrace);
    Concept.normal(otherTrace);
    thisRest = new Trace();
    otherRest = new Trace();
    // equals fills the two remainders, which decide the result.
    if (!thisTrace.equals(otherTrace,thisRest,otherRest)) return -1;
    if (thisRest.next == otherRest.next) return 0;
    if (otherRest.next != null) return 1;
    return 2;
  }

  Trace defTrace()
  { return defTrace(null); }

  Trace defTrace(Node n0)
  {
    // Builds the mark path from n0 (excluded) down to this node, root-most first after an empty
    // head, by prepending one step per ancestor. Example: n0 with notation 38 and this at
    // identifier 7 under identifier 5 gives head, 38, 5, 7.
    Node node = this;
    Trace trace = new Trace();
    while (node != n0)
    {
      trace.mark = node.mark;
      node = node.ancestor;
      Trace step = trace;
      trace = new Trace();
      trace.next = step;
    }
    // A path starting with an identifier is prefixed with n0's notation so that getMark can
    // resolve it.
    if (trace.next != null && trace.next.mark <= 31)
    {
      trace.mark = node.notation;
      Trace step = trace;
      trace = new Trace();
      trace.next = step;
    }        
    return trace;
  }

  Node get(int category, int resolution) throws IOException
  {
    // These wrappers run the query object of the same name and return its result field.
    Get r = new Get(this,category, resolution);
    return r.nResult;
  }

  Node get(Node node, int category, int sense0, int sense, int resolution0, int resolution,
           boolean complete0, boolean complete) throws IOException
  {
    Get r = new Get(this,node,category, sense0, sense, resolution0, resolution, complete0, complete);
    return r.nResult;
  }

  boolean has(Node node, int category, int sense0, int sense, int resolution) throws IOException
  {
    Has r = new Has(this,node,category, sense0, sense, resolution);
    return r.bResult;
  }

  boolean set(Node node, int category, int sense, int resolution) throws IOException
  {
    Set r = new Set(this,node,category, sense, resolution);
    return r.bResult;
  }

  boolean set(Node node, int category, int sense, int resolution, boolean complete) throws IOException
  {
    Set r = new Set(this,node,category, sense, resolution, complete);
    return r.bResult;
  }

  boolean clear(int category, int resolution) throws IOException
  {
    Clear r = new Clear(this, category, resolution);
    return r.bResult;
  }
  
  boolean clear(Node node, int category, int sense, int resolution) throws IOException
  {
    Clear r = new Clear(this, node, category, sense, resolution);
    return r.bResult;
  }

  Node getConnection(int category, int resolution, DataList lAss) throws IOException
  {
    GetConnection r = new GetConnection(this, category, resolution, lAss);
    return r.nResult;
  }

  Node getConnection(Node node, int category, int sense, int resolution, DataList lAss) throws IOException
  {
    GetConnection r = new GetConnection(this,node, category, sense, resolution, lAss);
    // An empty result node is reported as null.
    if (r.nResult.count == 0) return null;
    return r.nResult;
  }

  DataList getConnectionList(int category, int resolution, DataList lAss) throws IOException
  {
    GetConnectionList r = new GetConnectionList(this, category, resolution, lAss);
    return r.lResult;
  }

  DataList getConnectionList(Node node, int category, int sense,
                                    int resolution, DataList lAss)
                                    throws IOException
  {
    GetConnectionList r = new GetConnectionList(this, node, category, sense, resolution, lAss);
    return r.lResult;
  }

  boolean hasConnection(int category, int resolution, DataList lAss) throws IOException
  {
    HasConnection r = new HasConnection(this, category, resolution, lAss);
    return r.bResult;
  }

  boolean hasConnection(Node node, int category, int sense, int resolution, DataList lAss) throws IOException
  {
    HasConnection r = new HasConnection(this, node, category, sense, resolution, lAss);
    return r.bResult;
  }

  boolean setAConnection(int category, int resolution, DataList lAss) throws IOException
  {
    SetAConnection r = new SetAConnection(this, category, resolution, lAss);
    return r.bResult;
  }

  boolean setAConnection(Node node, int category, int sense, int resolution, DataList lAss) throws IOException
  {
    SetAConnection r = new SetAConnection(this,node,category,sense,resolution,lAss);
    return r.bResult;
  }

  boolean setConnection(Node node, int category, int resolution, DataList lAss) throws IOException
  {
    SetConnection r = new SetConnection(this, node, category, resolution, lAss);
    return r.bResult;
  }

  boolean clearConnection(int category, int resolution, DataList lAss) throws IOException
  {
    ClearConnection r = new ClearConnection(this, category, resolution, lAss);
    return r.bResult;
  }

  boolean clearConnection(Node node, int category, int sense, int resolution, DataList lAss) throws IOException
  {
    ClearConnection r = new ClearConnection(this,node,category,sense,resolution,lAss);
    return r.bResult;
  }

  boolean deleteConnection(int category, int resolution, DataList lAss) throws IOException
  {
    ClearConnection r = new ClearConnection(this, category, resolution, lAss, true);
    return r.bResult;
  }

  boolean deleteConnection(Node node, int category, int sense, int resolution,
                                  DataList lAss) throws IOException
  {
    ClearConnection r = new ClearConnection(this,node,category,sense,resolution,lAss,true);
    return r.bResult;
  }


  Node getBy(int category, int resolution, DataList lAss, boolean deeped) throws IOException 
  {
    GetBy r;
    r = new GetBy(this, category, resolution, lAss);
    return r.nResult;
  }

  Node getBy(Node node, int category, int sense, int resolution, DataList lAss,
             boolean deeped) throws IOException 
  {
    GetBy r;
    r = new GetBy(this,node,category,sense,resolution,lAss);
    return r.nResult;
  }

  Node getBy(int category, int resolution, DataList lAss) throws IOException
  {
    GetBy r = new GetBy(this, category, resolution, lAss);
    return r.nResult;
  } 


  Node getBy(Node node, int category, int sense, int resolution, DataList lAss)
             throws IOException 
  {
    GetBy r = new GetBy(this,node,category,sense,resolution,lAss);
    return r.nResult;
  }

  long power(int category, int resolution) throws IOException
  {
    GetPower r = new GetPower(this,category,resolution);
    return r.lResult;
  }

  long power(Node node, int category, int sense, int resolution)
      throws IOException
  { 
    GetPower r = new GetPower(this,node,category,sense,resolution);
    return r.lResult;
  }

  boolean extendClass(boolean yes) throws IOException
  {
    ExtendClass r = new ExtendClass(yes,this);
    return r.bResult;
  }


  boolean extendClass(boolean yes,Node node,int category, int sense) throws IOException 
  {
    ExtendClass r = new ExtendClass(yes,this,node,category,sense);
    return r.bResult;
  }
   
  boolean hasCriterion(int category, int resolution) throws IOException 
  { return hasCriterion(category,resolution,64); }

  boolean hasCriterion(int category, int resolution, int sense) throws IOException 
  {
    // Needs a child above 45. Resolution -1 or category 45 accepts at once; otherwise a child
    // above the category is needed.
    if (!hasConcept(45)) return false;
    if (resolution == -1 || category == 45) return true;
    if (!hasConcept(category)) return false;
    // With a connection at 56, only resolution 0 matches; otherwise the active sense bit 64
    // decides.
    if (hasConnect(56))
    {
      if (resolution == 0) return true;
      else return false;
    }
    if ((sense & 64) != 0) return true; // active
    return false; // passive
  }

  boolean hasCriterion(Node n, int category, int resolution, int sense) throws IOException 
  {
    // This node must match the category with resolution 0 and active sense, and n must match with
    // the given values.
    if (!hasCriterion(category,0,64) || !n.hasCriterion(category,resolution,sense)) return false;
    return true;
  }

  boolean hasGetCriterion(Node n, int category, int resolution0, int resolution, int sense0, int sense)
                          throws IOException 
  {
    // As above, but this node is tested with its own resolution0 and sense0.
    if (!hasCriterion(category,resolution0,sense0) || !n.hasCriterion(category,resolution,sense)) return false;
    return true;
  }

  Node seekTrace(Trace trace) throws IOException 
  {
    // Walks the trace like getTrace but returns the deepest node reached instead of null; only a
    // missing footing level yields null.
    Node node0 = this;
    Node node1;
    Trace step = trace.next;
    while (step != null)
    {
      if (node0.deploy() == 0) return node0;
      node1 = node0.getMark(step.mark);
      if (node1 == null) return node0;
      node0 = node1;
      if (step.mark == 37 && step.next != null)
      {
        int degree0 = node0.getDegree(); // get reduction degree
        int degree = getTraceDegree(step);
        if (degree0 < degree)
        {
          step = getTraceFooting(step,degree - degree0); // continue step after footing
          if (step == null) return node0;
        }
        else if (degree0 > degree)
        {
          node1 = node0.getFooting(degree0 - degree); // get node at trace degree
          if (node1 == null) return null;
          node0 = node1;
        }
      }
      step = step.next;
    }
    return node0;
  
  }

  Node getBackNode(int category, int resolution, Node basis, Trace trace) throws IOException
  {
    Node node0;
    // Mirror of getNextNode toward earlier nodes: descends the trace while it matches, then
    // searches backward with backNode.
    if (deploy() == 0)
      throw new IndexOutOfBoundsException("Unexpected empty node. System error, please direct to TechCenter");
    if (trace.next == null) return backNode(category,resolution,basis);
    int traceNextType = trace.next.mark & 32;
    if (nextType < traceNextType)
    {
      if (notation != trace.next.mark) return backNode(category,resolution,basis); // notation index
      else return getBackNode(category,resolution,basis,trace.next);
    }
    if (nextType > traceNextType) node0 = getIndex(notation);
    else node0 = getIndex(trace.next.mark);
    if (node0 == null) return backNode(category,resolution,basis);
    else return node0.getBackNode(category,resolution,basis,trace.next);
  }

  // get previous node in context:
  Node backNode(int category, int resolution, Node basis) throws IOException
  {
    Node node0;
    // Climbs from this node to basis. At each level the nearest earlier non-empty sibling's last
    // node is tested, and if it does not match, the search restarts from it; after that come the
    // parent's 56 child's last node, then the parent itself.
    Node node1 = this;
    while (node1 != basis)
    {
      node0 = node1.ancestor;
      // A 56 child precedes its siblings, so the parent is next.
      if (node1.mark == 56) // null can be only descendant of class definition
      {
        if (node0.hasCriterion(category,resolution,64)) return node0;
        node1 = node0;
        continue;
      }
      // Slots are scanned downward from just before this node's own.
      if (node1.mark != node0.first)
      {
        int li = node1.mark & 31;
        int fi = node0.first & 31;
        for (int i = li - 1; i >= fi; i--)
        {
          node1 = node0.posterity[i];
          if (node1 == null) continue;
          if (node1.deploy() == 0) continue;
          node1 = node1.lastNode(category);
          if (node1.hasCriterion(category,resolution,64)) return node1;
          return node1.backNode(category,resolution,basis);
        }
      }
      // With no earlier sibling left, the parent's 56 child and the parent itself are tested
      // before climbing.
      node1 = null;
      if (node0.nextType > 0) node1 = node0.getIndex(56);
      if (node1 != null && node1.deploy() != 0)
      {
        node1 = node1.lastNode(category);
        if (node1.hasCriterion(category,resolution,64)) return node1;
      }
      if (node0.hasCriterion(category,resolution,64)) return node0;
      node1 = node0;
    }
    return null;
  }

  Node nextDenNode(int category, int resolution) throws IOException
  {
    int fi,li;
    // An identifier-level node qualifies only with a notation above 37, and a hub-level one needs
    // children overlapping 38..45.
    if (nextType == 0) // identifier
    {
      if (notation <= 37) return null;
      return nextNode(category,resolution,this);
    }
    if (first > 45 || last <= 37) return null;
    // desinence/active
    if (count == 1) return nextNode(category,resolution,this);
    // Slots 6..13 are marks 38..45; the first occupied one starts the search, bounded by this
    // node.
    fi = 6;
    li = 13;
    for (int i = fi; i <= li; i++)
    {
      Node node = posterity[i];
      if (node != null) return node.nextNode(category,resolution,this) ;
    }
    return null;
  }


  boolean debugTest(int mark, String trace) throws IOException
  {
    // Checks this mark, then a path like "5:7:" downward: each number before a ':' must be the
    // next child's mark, levels collapsed to their notation are passed through, and text after the
    // last ':' is ignored.
    if (this.mark != mark) return false;
    return debugTest1(trace,0);
  }

  boolean debugTest1(String trace, int pos) throws IOException
  {
    // A level whose single child is at its own notation is passed through without consuming a
    // number.
    if (count == 1 && notation == first) return descendant.debugTest1(trace,pos);
    int pos1 = trace.indexOf(':',pos);
    if (pos1 < 0) return true;
    String s = trace.substring(pos,pos1);
    pos = pos1 + 1;
    int num = Integer.parseInt(s);
    Node node = null;
    if (count < 0) deploy();
    if (count == 1) node = descendant;
    else if (count > 1) node = posterity[num & 31];
    if (node == null) return false;
    if (node.mark != num) return false;
    return node.debugTest1(trace,pos);
  }

  boolean debugRTest(int mark, String trace)
  {
    // Checks this mark, then ancestors against the numbers from the right: "1:38:5" needs parent 5
    // and grandparent 38, and the part before the first ':' is not checked.
    if (this.mark != mark) return false;
    return debugRTest1(trace,trace.length());
  }

  boolean debugRTest1(String trace, int pos1)
  {
    // Each pass takes the number between the previous ':' and pos1.
    int pos0 = trace.lastIndexOf(':',pos1 - 1);
    if (pos0 < 0) return true;
    String s = trace.substring(pos0 + 1,pos1);
    int num = Integer.parseInt(s);
    Node node = ancestor;
    if (node == null) return false;
    if (node.mark != num) return false;
    return node.debugRTest1(trace,pos0);
  }

  // -------- question symbols --------

  // get question node of quested object:
  
  Node qnode() throws IOException
  {
    Node node = null;
    // The child at mark 36 (slot 4) is the question node; it is returned only when non-empty with
    // first below 45.
    if (first <= 36 && last >= 36)
    {
      node = null;
      if (count == 1) node = descendant;
      else node = posterity[4];
      if (node.deploy() != 0 && node.first < 45) return node;
      return null;
    }
    return null;
  }

  char firstQSymbol() throws IOException
  {
    // Builds a two-step trace from the question node's first notation child and that child's first
    // mark, and returns the first character Concept.toString gives; 0 when there is no question
    // node or the child is empty.
    Node node0 = qnode();
    if (node0 == null) return 0;
    Trace trace = new Trace();
    Node node1;
    if (node0.count == 1) node1 = node0.descendant;
    else node1 = node0.posterity[node0.first & 31];
    if (node1.deploy() == 0) return 0;
    trace.next = new Trace(node1.mark);
    // after notation point get the first symbol:
    trace.next.next = new Trace(node1.first);
    String s = Concept.toString(trace);
    return s.charAt(0);
  }

  char nextQSymbol(char ch) throws IOException
  {
    // Parses the character into its notation and symbol marks, then takes the next occupied symbol
    // slot in the same notation, or else the first symbol of the next notation up to slot 13; 0
    // when none is found.
    Node node0 = qnode();
    if (node0 == null) return 0;
    // The character is quoted so that Concept parses it as a literal; t.next holds its notation
    // and t.next.next its symbol mark.
    Concept c = new Concept("'" + ch + "'");
    Trace t = c.identifier.next;
    Node node1 = node0.getMark(t.next.mark);
    if (node1 == null || node1.deploy() == 0) return 0;
    Node node2 = null;
    if (node1.count > 1)
    {
      int fi = t.next.next.mark;
      int li = node1.last;
      for (int i = fi + 1; i <= li; i++)
      {
        node2 = node1.posterity[i];
        if (node2 != null) break;
      }
    }
    // No later symbol in this notation, so the next non-empty notation child supplies its first
    // symbol.
    if (node2 == null)
    {
      node1 = null;
      if (node0.count > 1)
      {
        int fi = t.next.mark & 31;
        int li;
        if (node0.last > 45) li = 13;
        else li = node0.last & 31;
        for (int i = fi + 1; i <= li; i++)
        {
          node1 = node0.posterity[i];
          if (node1 != null && node1.deploy() != 0)
          {
            node2 = node1.getMark(node1.first);
            break;
          }
        }
      }
    }
    // Nothing further exists, which gives 0.
    if (node1 == null) return 0;
    Trace trace = new Trace();
    trace.next = new Trace(node1.mark);
    // after notation point save passive symbol or desinence active symbol:
    trace.next.next = new Trace(node2.mark);
    String s = Concept.toString(trace);
    return s.charAt(0);    
  }

  char lastQSymbol() throws IOException
  {
    // Takes the question node's last notation child, the highest slot up to 13 when connections
    // exist, and the last symbol under it.
    Node node1;
    Node node0 = qnode();
    if (node0 == null) return 0;
    Trace trace = new Trace();
    node1 = null;
    if (node0.count == 1) node1 = node0.descendant;
    else if (node0.last > 45)
    {
      int fi = node0.first & 31;
      int li = 13;
      for (int i = li; i >= fi; i--)
      {
        node1 = node0.posterity[i];
        if (node1 != null) break;
      }
    }
    else // last = 38..45
      node1 = node0.posterity[node0.last & 31];
    if (node1.deploy() == 0) return 0;
    trace.next = new Trace(node1.mark);
    // after notation point get the last symbol:
    trace.next.next = new Trace(node1.last);
    String s = Concept.toString(trace);
    return s.charAt(0);    
  }

  // -------- metaobjective symbols --------

  char firstSymbol() throws IOException
  {
    // Returns the first symbol of this node's first child: 0 when first is 56 or more. An
    // identifier child gives notation and mark, marks 34, 36 and 45 stand alone, and other hub
    // marks add their own first child's mark.
    if (first >= 56) return 0;
    Trace trace = new Trace();
    Node node1;
    if (count == 1) node1 = descendant;
    else node1 = posterity[first & 31];
    // An identifier child carries its symbol in its mark, so its notation is prefixed.
    if (node1.mark <= 31)
    {
      trace.next = new Trace(node1.notation);
      trace.next.next = new Trace(node1.mark);
    }
    else if (node1.mark == 34 || node1.mark == 36 || node1.mark == 45)
    {
      trace.next = new Trace(node1.mark);
    }
    else
    {
      trace.next = new Trace(node1.mark);
              node1.deploy();
      trace.next.next = new Trace(node1.first);
    }
    String s = Concept.toString(trace);
    return s.charAt(0);    
  }

  char nextSymbol(char ch) throws IOException
  {
    // Parses the character and returns the symbol after it, either the next symbol in the same
    // notation or the first symbol of the next notation slot.
    String s = "'" + ch + "'";
    Concept c = new Concept(s);
    Trace t = c.identifier.next;
    Trace trace = new Trace();
    Node node1 = getMark(t.next.mark);
    // A character with no symbol step, or a notation absent from hub-type children, moves straight
    // to the next notation slot; marks 33, 34 and 36 are single-step symbols.
    if (t.next.next == null || (node1 == null && nextType > 0))
    {
      node1 = nextSymMark(t.next.mark);
      if (node1 == null) return 0;
      if (node1.mark == 34 || node1.mark == 36 || node1.mark == 33)
      {
        trace.next = new Trace(node1.mark);
        s = Concept.toString(trace);
        return s.charAt(0);
      }
      else return node1.firstSymbol();
    }
    if (node1 == null || node1.deploy() == 0) return 0;
    Node node2 = node1.nextSymMark(t.next.next.mark);
    // No later symbol in this notation, so the next notation is tried, unless the notation
    // resolved to this node itself.
    if (node2 == null)
    {
      if (node1 == this) return 0;
      node1 = nextSymMark(t.next.mark);
      if (node1 == null) return 0;
      if (node1.mark == 34 || node1.mark == 36 || node1.mark == 33)
      {
        trace.next = new Trace(node1.mark);
        s = Concept.toString(trace);
        return s.charAt(0);
      }
      else return node1.firstSymbol();
    }
    // after notation point get symbol:
    trace.next = new Trace(node1.mark); // get notation
    trace.next.next = new Trace(node2.mark);
    s = Concept.toString(trace);
    return s.charAt(0);    
  }

  Node nextSymMark(int mark) throws IOException
  {
    // Returns the next occupied slot after mark's, up to slot 13 when connection marks exist; null
    // with one child or none.
    if (count <= 1) return null;
    int i,fi,li;
    Node node;
    fi = mark & 31;
    if (last > 45) li = 13;
    else li = last & 31;
    node = null;
    for (i = fi + 1; i <= li; i++)
    {
      node = posterity[i];
      if (node != null) break;
    }
    return node;
  }

  // scan nodes by trace regardless case of notation index: 38>39, 40>41
  void ignoreCase(Trace trace,Vector nodes,int notat) throws IOException
  {
    int degree,degree0;
    // Adds to nodes every node reached by following the trace when the notations 38 and 39, or 40
    // and 41, are treated as one. Example: notat 41 gives cap 40 and nat 41, and both children are
    // searched.
    if (deploy() == 0) return;
    if (trace.next == null) { nodes.add(this); return; }
    // A notation step in 38..41 is consumed and remembered for the levels below.
    if (trace.next.mark >= 38 && trace.next.mark <= 41)
    {
      notat = trace.next.mark;
      trace = trace.next;
    }
    if (nextType > 0 && notat >= 38 && notat <= 41)
    {
      Node n;
      // Integer division maps 38 and 39 to 38, and 40 and 41 to 40.
      int cap = notat / 2 * 2;
      int nat = cap + 1;
      n = getIndex(cap);
      if (n != null) n.ignoreCase(trace,nodes,cap);
      n = getIndex(nat);
      if (n != null) n.ignoreCase(trace,nodes,nat);
      return;
    }
    Trace step = trace.next;
    // After a 37 step the footing degrees are reconciled as in getTrace: surplus mark-0 steps are
    // skipped, or the search continues from the deeper footing node.
    if (step.mark == 37 && step.next != null)
    {
      degree0 = getDegree(); // get reduction degree
      degree = getTraceDegree(step);
      if (degree0 < degree)
      {
        step = getTraceFooting(step,degree - degree0); // continue step after footing
        if (step == null) return;
      }
      else if (degree0 > degree)
      {
        Node n = getFooting(degree0 - degree); // get node at trace degree
        if (n != null) n.ignoreCase(step,nodes,notat);
        return;
      }
    }
    // Other steps are followed with getMark, carrying the remembered notation down.
    Node n = getMark(step.mark);
    if (n != null) n.ignoreCase(step,nodes,notat);

  }
}
