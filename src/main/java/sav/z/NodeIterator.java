package sav.z;

import java.io.IOException;
import java.util.NoSuchElementException;

import sav.outfit.Long1;

/**
Итератор для узла дерева Node
@param att прикрепленный итератор
@param step текущий узел разворачиваемого дерева
*/
class NodeIterator{
/**
 * trace is an empty head cell and step is the cursor; hasNext looks at step.next.
 */
NodeTrace trace = new NodeTrace(), step = trace;
Long1 oMem = Memory.init();
NodeIteratorAttendant att;
Node node0, node;

NodeIterator(){}

NodeIterator(Node p_node, int p_first){
node = p_node;
// When node.first is above p_first, nothing is collected and the iterator is empty.
if(p_node.first <= p_first){ equip(p_first); }
}

NodeIterator(Node p_node1, Node p_node2, int p_first){
// Of two nodes, the one with fewer children is iterated. The other is kept in node0 so it is also
// stored under memory pressure.
if(p_node1.count < p_node2.count){
node = p_node1; node0 = p_node2;
} else{
node0 = p_node1; node = p_node2;
}

if(p_node1.first <= p_first && p_node2.first <= p_first){ equip(p_first); }
}

void equip(int p_first){

// A node with a single child holds it in descendant, not in posterity.
if(node.count == 1){
trace.next = new NodeTrace(node.descendant);
step = trace;
return;
}

int l_pos0, l_pos;

if(node.nextType == 0){
l_pos0 = node.first; l_pos = node.last;
} else{
// Slots are the low 5 bits (0..31). For nextType other than 0 the range ends at p_first if that
// comes before last. Empty slots are skipped.
l_pos0 = node.first & 31;

if(node.last <= p_first){ l_pos = node.last & 31; }
else{ l_pos = p_first & 31; }
}

for(; l_pos0 <= l_pos; l_pos0++){
if(node.posterity[l_pos0] != null){
step.next = new NodeTrace(node.posterity[l_pos0]);
step = step.next;
}
}

step = trace;
}

/**
@returns true если в дереве есть следующий узел
*/
boolean hasNext(){
if(step.next != null){ return true; }
return false;
}

Object next(){
try{ return nextNode(); }
catch(IOException l_exc){ l_exc.printStackTrace(); }
return null;    
}

void removeAll(){
trace.next = null;
step = trace;
}

Node nextNode() throws IOException{
if(step.next == null){ throw new NoSuchElementException(); }

controlMemory(oMem);

step = step.next;

return step.node;
}

void setAttendant(NodeIteratorAttendant p_att){ att = p_att; }
NodeIteratorAttendant getAttendant(NodeIteratorAttendant p_att){ return att; }

/**
Контролирует использование памяти итератором
@param p_mem сохраняет в себе объем используемой памяти
*/
void controlMemory(Long1 p_mem) throws IOException{
// Nothing happens while the cursor is still on the head cell. Otherwise the slots from first up to
// the current child's mark are stored, along with node0 and the attendant.
if(step.node == null || !Memory.filled(p_mem)){ return; }

int l_pos0 = node.first & 31, l_pos = step.node.mark & 31;
node.store(l_pos0, l_pos);

// node0 stores only its descendants: a walk may still be adding to node0 itself, which pack would
// reshape for a hub's top node.
if(node0 != null){ node0.store(node0.first & 31, node0.last & 31); }

if(att != null){ att.store(); }

Memory.optimize(p_mem);
} }
