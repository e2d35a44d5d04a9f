/*
 * Holds one or two Associations and runs node operations on them. The two-argument constructor
 * checks whether one association's node lies along the other's trace: node0 becomes the owning
 * node, node the other one and depth how far it depends on node0, with node null when both nodes
 * are the same or depth is 0. Each paired operation falls back to its single-node form when node
 * is null, and the single-node forms return an empty Association, false or 0 when node0 is null.
 * Changes made through node0 are followed by noteSet or noteClear on assoc0, and results are
 * wrapped by createAss or createList.
 */
package sav.z;

import java.io.IOException;

import sav.outfit.DataList;

class Domain
{Association assoc0, assoc;
 Trace trace0;
 Node node0, node;
 int depth;
 Domain(Association assoc0) throws IOException
 {this.assoc0=assoc0;
  // An association for which has() is false leaves node0 null, so every operation does nothing.
  if (!assoc0.has()) return;
  trace0=assoc0.seeTrace;
  node0=assoc0.seeNode;
 }
 Domain(Association assoc0, Association assoc) throws IOException
 {this.assoc0=assoc0; this.assoc=assoc;
  if (!assoc0.has() || !assoc.has()) return;
  Trace trace0=assoc0.seeTrace, trace=assoc.seeTrace;
  Node n0=assoc0.seeNode, n=assoc.seeNode;
  // The same node on both sides reduces the domain to single-node operations.
  if (n0==n) {this.trace0=trace0; this.node0=n0; return;}
  if (!n0.correlates(n)) return;
  Trace t0=new Trace(), t=new Trace();
  // Nodes that do not correlate, or traces that equals rejects, leave node0 null.
  if (!trace0.equals(trace,t0,t)) return;
  // equals fills t0 and t with what is left of each trace; the side with a leftover is followed
  // from the other node, and when neither has one both nodes stay as they are.
  if (t0.next!=null)
  {this.trace0=trace0; this.node0=n0;
   this.node=n.getTrace(t0);
  }
  else
  if (t.next!=null)
  {this.trace0=trace; this.node0=n0.getTrace(t); this.node=n;}
  else {this.trace0=new Trace(); this.node0=n0; this.node=n;}
  // If following the leftover trace finds no node, the domain becomes empty.
  if (this.node0==null || this.node==null)
  {node0=node=null; this.trace0=null; return;}
  this.depth=this.node0.depends(this.node);
  // A depth of 0 makes the pair behave like node0 alone.
  if (this.depth==0) this.node=null;
 }
 Association get(int theme, int t0, int t, int m0, int m) throws IOException
 {if (node0==null) return new Association();
  // With one node the lookup uses only theme and m0; t0, t and m are ignored.
  if (node==null) return createAss(node0.get(theme,m0));
  return createAss(node0.get(node,theme,t0,t,m0,m,assoc0.complete,assoc.complete));
 }
 Association createAss(Node n) throws IOException
 {if (n==null) return new Association();
  // The result wraps the node's hub, and the found node is linked back into the place that trace0
  // names.
  Association ass=new Association(n.hub);
  Node np0=n.hub.node;
  // With an empty trace the node replaces the hub's root node and takes over its address.
  if (trace0.next==null)
  {np0.hub.node=n; n.address=np0.address; return ass;}
  np0=np0.setTrace(trace0);
  // Otherwise the node is set in its ancestor at the recorded mark, that ancestor is marked
  // changed, and each ancestor above the node recomputes its power.
  int mark=np0.mark; np0=np0.ancestor; np0.setIndex(mark,n); np0.setChange();
  Node ns=n.ancestor;
  while (ns!=null) {ns.definePower(); ns=ns.ancestor;}
  return ass;
 }
 boolean has(int theme, int t0, int t, int m0) throws IOException
 {if (node0==null) return false;
  if (node==null) return true;
  return node0.has(node,theme,t0,t,m0);
 }
 boolean clear(int theme, int m0) throws IOException
 {if (node0==null) return false;
  if (!node0.clear(theme,m0)) return false;
  // When the clear empties node0 and it was reached through a trace, that trace is cleared from
  // assoc0.conNode.
  if (node0.count==0 && trace0.next!=null) assoc0.conNode.clearTrace(trace0);
  assoc0.noteClear();
  return true;
 }
 boolean clear(int theme, int t0, int m0) throws IOException
 {if (node==null) return clear(theme,m0);
  Node n=node;
  // For a dependent node a new Hub's node is set from node, theme, t0 and m0 and kept in node for
  // later calls.
  if (depth>0)
  {n=new Hub().node;
   n.set(node,theme,t0,m0);
   node=n;
  }
  if (!node0.clear(n,theme,t0,m0)) return false;
  if (node0.count==0 && trace0.next!=null) assoc0.conNode.clearTrace(trace0);
  assoc0.noteClear();
  return true;
 }
 Association getConnection(int theme, int m0, DataList lAss) throws IOException
 {if (node0==null) return new Association();
  Node n=node0.getConnection(theme,m0,lAss);
  Association ass;
  if (n==null) ass=new Association();
  else ass=new Association(n.hub);
  return ass;
 }
 Association getConnection(int theme, int t0, int m0, DataList lAss) throws IOException
 {if (node==null) return getConnection(theme,m0,lAss);
  Node n=node0.getConnection(node,theme,t0,m0,lAss);
  Association ass;
  if (n==null) ass=new Association();
  else ass=new Association(n.hub);
  return ass;
 }
 DataList getConnectionList(int theme, int m0, DataList lAss) throws IOException
 {if (node0==null) return createList0(lAss);
  DataList l=node0.getConnectionList(theme,m0,lAss);
  return createList(l,lAss);
 }
 DataList getConnectionList(int theme, int t0, int m0, DataList lAss) throws IOException
 {if (node==null) return getConnectionList(theme,m0,lAss);
  DataList l=node0.getConnectionList(node,theme,t0,m0,lAss);
  return createList(l,lAss);
 }
 DataList createList0(DataList lAss)
 {DataList l=new DataList(); lAss.getFirst();
  while (lAss.hasCurrent()) {l.add(lAss.getTypes(),new Association()); lAss.getNext();}
  return l;
 }
 DataList createList(DataList l0, DataList lAss)
 {DataList l=new DataList();
  Node n=(Node)l0.getFirst();
  Association ass;
  // Each node in l0 becomes an Association on its hub, or an empty one when null, under l0's
  // types.
  while (l0.hasCurrent())
  {if (n==null) ass=new Association(); else ass=new Association(n.hub);
   if (n==null) l.add(l0.getTypes(),ass); else l.add(l0.getTypes(),ass);
   n=(Node)l0.getNext();
  }
  return l;
 }
 boolean hasConnection(int theme, int m0, DataList lAss) throws IOException
 {if (node0==null) return false;
  return node0.hasConnection(theme,m0,lAss);
 }
 boolean hasConnection(int theme, int t0, int m0, DataList lAss) throws IOException
 {if (node==null) return hasConnection(theme,m0,lAss);
  return node0.hasConnection(node,theme,t0,m0,lAss);
 }
 boolean setAConnection(int theme, int m0, DataList lAss) throws IOException
 {if (node0==null) return false;
  if (!node0.setAConnection(theme,m0,lAss)) return false;
  assoc0.noteSet(); return true;
 }
 boolean setAConnection(int theme, int t0, int m0, DataList lAss) throws IOException
 {if (node==null) return setAConnection(theme,m0,lAss);
  if (!node0.setAConnection(node,theme,t0,m0,lAss)) return false;
  assoc0.noteSet(); return true;
 }
 boolean clearConnection(int theme, int m0, DataList lAss) throws IOException
 {if (node0==null) return false;
  if (!node0.clearConnection(theme,m0,lAss)) return false;
  assoc0.noteClear(); return true;
 }
 boolean clearConnection(int theme, int t0, int m0, DataList lAss) throws IOException
 {if (node==null) return clearConnection(theme,m0,lAss);
  if (!node0.clearConnection(node,theme,t0,m0,lAss)) return false;
  assoc0.noteClear(); return true;
 }
 boolean deleteConnection(int theme, int m0, DataList lAss) throws IOException
 {if (node0==null) return false;
  if (!node0.deleteConnection(theme,m0,lAss)) return false;
  assoc0.noteClear(); return true;
 }
 boolean deleteConnection(int theme, int t0, int m0, DataList lAss) throws IOException
 {if (node==null) return deleteConnection(theme,m0,lAss);
  if (!node0.deleteConnection(node,theme,t0,m0,lAss)) return false;
  assoc0.noteClear(); return true;
 }
 Association getBy(int theme, int m0, DataList lAss) throws IOException
 {if (node0==null) return new Association();
  Node n=node0.getBy(theme,m0,lAss);
  return createAss(n);
 }
 Association getBy(int theme, int t0, int m0, DataList lAss) throws IOException
 {if (node==null) return getBy(theme,m0,lAss);
  Node n=node0.getBy(node,theme,t0,m0,lAss);
  return createAss(n);
 }
 long power(int theme, int m0) throws IOException
 {if (node0==null) return 0;
  return node0.power(theme,m0);
 }
 long power(int theme, int t0, int m0) throws IOException
 {if (node==null) return power(theme,m0);
  return node0.power(node,theme,t0,m0);
 }
 boolean extendClass(boolean key) throws IOException
 {if (node0==null) return false;
  if (!node0.extendClass(key)) return false;
  // A true key records a clear on assoc0, false records a set.
  if (key) assoc0.noteClear(); else assoc0.noteSet();
  return true;
 }
 boolean extendClass(boolean key, int theme, int t0) throws IOException
 {if (node==null) return extendClass(key);
  if (!node0.extendClass(key,node,theme,t0)) return false;
  if (key) assoc0.noteClear(); else assoc0.noteSet();
  return true;
 }
}
