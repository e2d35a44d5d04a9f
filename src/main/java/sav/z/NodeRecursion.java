/*
 * Framework for recursive walks over one Node tree or a pair of trees. Subclasses implement run0
 * for one tree and run for a pair, and build their steps from the inner NodeCycle0 and NodeCycle.
 * Their exec iterates child nodes through NodeIterator and calls follow for each child; init can
 * cancel a cycle, follow returning false stops it, and resume runs afterwards. category, sense and
 * resolution are shared by every cycle of one recursion object.
 */
package sav.z;

import java.io.IOException;

/**
@param category категория обхода узлов алгоритма
*/
abstract class NodeRecursion{
Node node0, node;
int category, resolution;
int sense = 64;

NodeRecursion(Node p_node0, int p_category, int p_resolution){
node0 = p_node0;
category = p_category;
resolution = p_resolution;
}

NodeRecursion(Node p_node0, Node p_node, int p_category, int p_sense, int p_resolution){
node0 = p_node0; node = p_node;
category = p_category;
sense = p_sense;
resolution = p_resolution;
}

void start() throws IOException{
// A pair is walked only when node0 correlates with node; otherwise nothing runs.
if(node == null || node == node0){ run0(node0); }
else if(node0.correlates(node)){
run(node0, node);
}
}

abstract void run0(Node node0) throws IOException;
abstract void run(Node node0, Node node) throws IOException;

abstract class NodeCycle0{
Node n0, nn0;
NodeIterator ni;

void exec() throws IOException{
ni = new NodeIterator(n0, category);
if(!init()){ return; }

while(ni.hasNext()){
nn0 = ni.nextNode();
if(!follow()){ break; }
}

resume();
}

boolean init() throws IOException{ return true; }
boolean follow() throws IOException{ run0(nn0); return true; }
void resume() throws IOException{}
}

abstract class NodeCycle{
Node n0, n, nn0, nn;
NodeIterator ni;

void exec() throws IOException{
// The node with the smaller nextType is first moved down with getIndex by the other's notation;
// the cycle ends if that index is null or its deploy returns 0.
if(n0.nextType < n.nextType){
n = n.getIndex(n0.notation);
if(n == null || n.deploy() == 0){ return; }
} else if(n0.nextType > n.nextType){
n0 = n0.getIndex(n.notation);
if(n0 == null || n0.deploy() == 0){ return; }
}

if(n0.mark == 37){
int l_deep1 = n0.getDegree();
int l_deep2 = n.getDegree();

if(l_deep1 < l_deep2){
n = n.getFooting(l_deep2 - l_deep1);
if(n == null){ return; }
}
else if(l_deep1 > l_deep2){
n0 = n0.getFooting(l_deep1 - l_deep2);
if(n0 == null){ return; }
} }

ni = new NodeIterator(n0, n, category);

if(!init()){ return; }

// NodeIterator yields the children of the node with fewer children (n on a tie), so each one is
// looked up by mark in the other node and unmatched ones are skipped.
if(n0.count < n.count){
while(ni.hasNext()){
nn0 = ni.nextNode();
nn = n.getIndex(nn0.mark);
if(nn != null && !follow()){ break; }
}
}
else{
while(ni.hasNext()){
nn = ni.nextNode();
nn0 = n0.getIndex(nn.mark);
if(nn0 != null && !follow()){ break; }
}
}

resume();
}

boolean init() throws IOException{ return true; }

boolean follow() throws IOException{
run(nn0, nn);
return true;
}

void resume() throws IOException{
// category and sense are swapped for the nested run0 and restored afterwards, because the nested
// walk reads the same fields.
if(n.hasCriterion(category, resolution) && !n.hasConnect(56)){ 
if((sense & 0x3f) == 56 && n0.hasConnect(56)){
nn0 = n0.getIndex(56);
int l_category0 = category;
category = 56;

int l_sense0 = sense;
sense = 64;

run0(nn0);
category = l_category0;
sense = l_sense0;
}
}
}
}
}
