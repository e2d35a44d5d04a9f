/*
 * Keeps an association in memory: close, open and save do nothing, and delete empties the hub's
 * node. store keeps a cloned snapshot of the node, and restore puts it back, each only when
 * hub.state has moved past specChange.
 */
package sav.z;

class PromptAssociation extends Association
{ long specChange=-1;
  Node storeNode;
	PromptAssociation()
	{ hub=new Hub();
		hub.observation++;
	}
	void close(){}
	void open(){}
	void save(){}
	boolean delete()
	{ hub.reset();
    storeNode=null;
    if(hub.node.count>0)
    { hub.node.descendant=null;
      hub.node.posterity=null;
    }
		hub.node.count=0;
    hub.node.changed=false;
		return true;
	}
//--------------------------------------------------------------------
  void store()
  { if(specChange<hub.state)
    { hub.reset();
      storeNode=(Node)hub.node.clone(null);
      specChange=hub.state;
    }
  }
  void restore()
  {if(storeNode==null) return;
    if(specChange<hub.state)
    { hub.reset();
      // The snapshot object itself becomes the node here, not a new clone.
      hub.node=storeNode;
      specChange=hub.state;
    }
  }
//--------------------------------------------------------------------
	void noteSet()
  { if(hub.setUp())state++;
		else specChange=-1;
  }
}
