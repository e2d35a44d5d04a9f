/*
 * Keeps heap use near an adaptive allowance held in a Long1. filled compares current use against
 * the allowance with two margins and lets the allowance sink when use falls well below it;
 * optimize forces a collection and raises the allowance if use stays high. Each control overload
 * checks filled first and stores the given nodes or associations, then calls optimize, only when
 * filled is true, so callers pay little while memory is within bounds.
 */
package sav.z;

import java.io.IOException;

import sav.outfit.DataList;
import sav.outfit.Long1;

class Memory{

/**
 * The allowance starts at the heap in use now: total minus free memory.
 */
static Long1 init(){
Runtime l_rt = Runtime.getRuntime();
long l_value = l_rt.totalMemory() - l_rt.freeMemory();
return new Long1(l_value);
}

/**
Определяет переполнение памяти
@param p_mem сохраняет в себе одноименные параметры:
<ul>
<li />value - объем разрешенный для использования</li>
</ul>
@returns true - память переполнена, false - в противном случае
*/
static boolean filled(Long1 p_mem){
Runtime l_rt = Runtime.getRuntime();
long l_value = l_rt.totalMemory() - l_rt.freeMemory();

// With allowance A, use above A + OUT_EXTENSION means full; use below A − IN_EXTENSION lowers A by
// a single IN_EXTENSION step per call, not straight to current use, and still reports not full.
if(l_value > p_mem.value + PN.OUT_EXTENSION){ return true; }
if(l_value < p_mem.value - PN.IN_EXTENSION){ p_mem.value -= PN.IN_EXTENSION; }

return false;
}

static void optimize(Long1 p_mem){
Runtime l_rt = Runtime.getRuntime();
l_rt.gc();
long l_value = l_rt.totalMemory() - l_rt.freeMemory();
// After gc, if use is still above A + OUT_EXTENSION − IN_EXTENSION, A grows by IN_EXTENSION, so
// the next full report needs use above A + IN_EXTENSION + OUT_EXTENSION.
if(l_value > p_mem.value + PN.OUT_EXTENSION - PN.IN_EXTENSION){
p_mem.value += PN.IN_EXTENSION;
} }

/**
Контролирует объем используемой памяти
@param p_mem сохраняет в себе одноименные параметры:
<ul>
<li />value - объем разрешенный для использования</li>
</ul>
@throws IOException могут быть сгенерированы при регистрации узлов для хранения
*/
static void control(Long1 p_mem) throws IOException{
if(!filled(p_mem)){ return; }
optimize(p_mem);
}

/**
 * The first node is stored without a null check; in the longer overloads only the later
 * single-node arguments are null-checked.
 */
static void control(Long1 p_mem, Node p_node) throws IOException{
if(!filled(p_mem)){ return; }
p_node.store();
optimize(p_mem);
}

static void control(Long1 p_mem, Node p_node1, Node p_node2) throws IOException{
if(!filled(p_mem)){ return; }
p_node1.store();
if(p_node2 != null){ p_node2.store(); }
optimize(p_mem);
}

static void control(Long1 p_mem, Node p_node1, Node p_node2, Node p_node3)
throws IOException{
if(!filled(p_mem)){ return; }
p_node1.store();
if(p_node2 != null){ p_node2.store(); }
if(p_node3 != null){ p_node3.store(); }
optimize(p_mem);
}

static void control(Long1 p_mem, Node p_node, DataList p_nodes)
throws IOException{
if(!filled(p_mem)){ return; }
p_node.store();

// Walks a clone of the list with getFirst and getNext while hasCurrent holds, storing each
// non-null node; the single node argument is stored before the list.
DataList l_nodes = (DataList)p_nodes.clone();
Node l_node = (Node)l_nodes.getFirst();
while(l_nodes.hasCurrent()){
if(l_node != null){ l_node.store(); }
l_node = (Node)l_nodes.getNext();
}

optimize(p_mem);
}

static void control(Long1 p_mem, Node p_node, DataList p_nodes1, DataList p_nodes2) 
throws IOException{
if(!filled(p_mem)){ return; }
p_node.store();

DataList l_nodes = (DataList)p_nodes1.clone();
Node l_node = (Node)l_nodes.getFirst();
while(l_nodes.hasCurrent()){
if(l_node != null){ l_node.store(); }
l_node = (Node)l_nodes.getNext();
}

// The second list is walked the same way, after the first list is done.
l_nodes = (DataList)p_nodes2.clone();
l_node = (Node)l_nodes.getFirst();
while(l_nodes.hasCurrent()){
if(l_node != null){ l_node.store(); }
l_node = (Node)l_nodes.getNext();
}

optimize(p_mem);
}

static void control(Long1 p_mem, Node p_node1, Node p_node2, DataList p_nodes)
throws IOException{
if(!filled(p_mem)){ return; }
p_node1.store();
if(p_node2 != null){ p_node2.store(); }

DataList l_nodes = (DataList)p_nodes.clone();
Node l_node = (Node)l_nodes.getFirst();
while(l_nodes.hasCurrent()){
if(l_node != null){ l_node.store(); }
l_node = (Node)l_nodes.getNext();
}

optimize(p_mem);
}

/**
 * Same rules for Association: the first argument is stored unconditionally, later ones only when
 * non-null, and then optimize recalibrates.
 */
static void control(Long1 p_mem, Association p_node) throws IOException{
if(!filled(p_mem)){ return; }
p_node.store();
optimize(p_mem);
}

static void control(Long1 p_mem, Association p_node1, Association p_node2) 
throws IOException{
if(!filled(p_mem)){ return; }
p_node1.store();
if(p_node2 != null){ p_node2.store(); }
optimize(p_mem);
}

static void control(Long1 p_mem, Association p_node1, Association p_node2, 
 Association p_node3) throws IOException{
if(!filled(p_mem)){ return; }
p_node1.store();
if(p_node2 != null){ p_node2.store(); }
if(p_node3 != null){ p_node3.store(); }
optimize(p_mem);
}

static void control(Long1 p_mem, Association p_node1, Association p_node2, 
 Association p_node3, Association p_node4) throws IOException{
if(!filled(p_mem)){ return; }
p_node1.store();
if(p_node2 != null){ p_node2.store(); }
if(p_node3 != null){ p_node3.store(); }
if(p_node4 != null){ p_node4.store(); }
optimize(p_mem);
}

static void control(Long1 p_mem, Association p_node, DataList p_nodes) 
throws IOException{
if(!filled(p_mem)){ return; }
p_node.store();

DataList l_nodes = (DataList)p_nodes.clone();
Association l_node = (Association)l_nodes.getFirst();
while(l_nodes.hasCurrent()){
if(l_node != null){ l_node.store(); }
l_node = (Association)l_nodes.getNext();
}

optimize(p_mem);
}

static void control(Long1 p_mem, Association p_node1, Association p_node2, 
 DataList p_nodes) throws IOException{
if(!filled(p_mem)){ return; }
p_node1.store();
if(p_node2 != null){ p_node2.store(); }

DataList l_nodes = (DataList)p_nodes.clone();
Association l_node = (Association)l_nodes.getFirst();
while(l_nodes.hasCurrent()){
if(l_node != null){ l_node.store(); }
l_node = (Association)l_nodes.getNext();
}

optimize(p_mem);
}

static void control(Long1 p_mem, Association p_node1, Association p_node2, 
 Association p_node3, DataList p_nodes) throws IOException{
if(!filled(p_mem)){ return; }
p_node1.store();
if(p_node2 != null){ p_node2.store(); }
if(p_node3 != null){ p_node3.store(); }

DataList l_nodes = (DataList)p_nodes.clone();
Association l_node = (Association)l_nodes.getFirst();
while(l_nodes.hasCurrent()){
if(l_node != null){ l_node.store(); }
l_node = (Association)l_nodes.getNext();
}

optimize(p_mem);
}
}
