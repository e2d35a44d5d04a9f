/*
 * Singly linked list cell holding a Node; clone copies the chain of cells recursively, while the
 * copies share their Node references.
 */
package sav.z;

class NodeTrace implements java.lang.Cloneable{
Node node;
NodeTrace next = null;

NodeTrace(){
node = null;
}

NodeTrace(Node p_node){
node = p_node;
}

public Object clone(){
NodeTrace o = null;
try{ o = (NodeTrace)super.clone(); }
catch(CloneNotSupportedException exc){ exc.printStackTrace(); }

if(next != null){
o.next = (NodeTrace)next.clone();
}

return o;
}
}
