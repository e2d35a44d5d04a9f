/*
 * Evaluates a chain of point steps. The first list element yields objects, and each later element
 * either reads fields of those objects or calls methods and constructors on them. construe checks
 * every part before anything runs. execute first evaluates every part with virtual set, then
 * threads the results so that each step works on the objects held in expr.ass by the step before
 * it. Method calls are made for every combination of argument values, which execute2 builds
 * recursively over the shared eargs cursor.
 */
package sav.z;

import java.io.IOException;
import java.util.Vector;

import sav.outfit.DataList;
import sav.outfit.Lexis;
import sav.outfit.Long1;

class PointExpression implements Lexis
{ public static boolean DEBUG=true;
	Expression expr;
	DataList list;
	int feature;
	PObject po;
	String method;
	DataList eargs;
	Vector vargs;
	Association result;//for internal using

	boolean last;

  PointExpression(Expression expr)
  { this.expr=expr;
    list=expr.list;
    feature=expr.feature;
		// Clearing bit 0x80 first means the next line sets feature to exactly 0x40, whatever
		// expr.feature held.
		feature&=~0x80;
		feature=(feature&0x80)|0x40;
  }
//----------------------------------------------------------------
  void construe()
  {boolean err=false;
    // Every part is construed even after one fails, so all warnings come out in one pass; a part
    // with index -10 counts as failed, and it is warned about here only when it has no copula.
    for(Expression e=(Expression)list.getFirst();e!=null;e=(Expression)list.getNext())
    { e.construe(null,feature);
      if(e.index==-10)
      { if(e.copula==null)
          e.warnErr0("Unexpected indefinitude");
        err=true;
      }
    }

    boolean err1=false;
		Expression e=(Expression)list.getFirst();
    String s=e.string;
    // The head is checked again: a part with index 5, or with index 6 whose first child is a
    // proper prefix of PObject.MARK, is rejected, and the message shows its text with a space put
    // after the mark, or with the mark put in front.
    if(e.index==5)
    { if(s.startsWith(PObject.MARK))
      { s=s.substring(0,PObject.MARK.length())+" "+s.substring(PObject.MARK.length());
      }
      else s=PObject.MARK+" "+s;
      err1=true;
    }
    else if(e.index==6)
    { Expression e1=(Expression)e.list.getFirst();
      if(e1.index!=1 && !e1.string.equals(PObject.MARK))
       if(PObject.MARK.startsWith(e1.string))
       {
        if(s.startsWith(PObject.MARK))
        { s=s.substring(0,PObject.MARK.length())+" "+s.substring(PObject.MARK.length());
        }
        else s=PObject.MARK+" "+s;
        err1=true;
       }
    }
    if(err1)
      e.warnErr0("Unrecognized '"+s+"' for "+"point expression");

		// The whole point expression takes the failure index when any part failed.
		if(err||err1) expr.index=-10;
  }
//----------------------------------------------------------------
  void execute(Association context) throws Exception
  {boolean b=true;
    // In this first phase every part is evaluated, and any failure stops the chain before any
    // field, method or constructor is touched.
    Expression e=(Expression)list.getFirst();e.virtual=true;
		if(!e.execute(null))b=false;

   	e=(Expression)list.getNext();
    while(e!=null)
    { if(e.index==12)
      { Expression e1=(Expression)e.list.getFirst();e1.virtual=true;
        // In a call step the first child lists method names; with no copula the name defaults to
        // "new", which execute3 turns into a constructor call.
        if(e1.copula==null)
        { e1.ass=new Association();
          e1.ass.set("new");
        }
        else if(!e1.execute(null))b=false;
        e1=(Expression)e.list.getNext();
        for(Expression e2=(Expression)e1.list.getFirst();
            e2!=null;
            e2=(Expression)e1.list.getNext()
           )
        { e2.virtual=true;
          // A failing argument only counts as a failure when it has a copula.
          if(!e2.execute(null))
            if(e2.copula!=null)b=false;
        }
      }
      else
      { e.virtual=true;
        if(!e.execute(null))b=false;
      }
      e=(Expression)list.getNext();
    }
    if(b==false) return;

		// The head's result moves to expr.ass and is cleared from the head, so the first step
		// reads the head's objects.
		e=(Expression)list.getFirst();expr.ass=e.ass;e.ass=null;
    e=(Expression)list.getNext();
    while(e!=null)
    { execute1(e);
			e=(Expression)list.getNext();
    }
  }
//---------------------------------------------------------------------
  void execute1(Expression e) throws Exception
  { Association ass=expr.ass;
    // Each step writes into a fresh result that replaces expr.ass, so the next step starts from
    // the objects this step produced, while ass keeps the previous objects for this step's loop.
    result=new Association();
		expr.ass=result;//for possible reference to it
    execute1(ass,e);
  }
//----------------------------------------------------------------------
  void execute1(Association ass,Expression e) throws Exception
  { Long1 oMem=Memory.init();
    // Walks the concepts at level 45; a concept that connects to level 56 makes the same step
    // recurse one level deeper instead of being taken as an object, and Memory.control runs after
    // each concept against the mark taken on entry.
    for(Concept cnc=ass.getFirst(45);cnc!=null;cnc=ass.getNext(45))
    { ass.con();
			if(ass.hasConnect(56))
			{ ass.con(56);
				execute1(ass,e);
				ass.uncon();
			}
			else execute1(cnc,e);
			ass.uncon();
      Memory.control(oMem,ass);
    }
  }
//--------------------------------------------------------------------
  void execute1(Concept cnc,Expression e) throws IOException
  { String s=cnc.toString();
    try
    {
			// The concept's text names the target object; if the lookup throws, a failure is
			// warned and only this concept is skipped.
			po=expr.stm.ss.pob.pobject(s);
    }
    catch(Exception exc)
    { expr.warnFail0(exc.toString());
      return;
    }
    // Outside a call step, each concept of the step's association is a field name, and a failing
    // field only warns, so the remaining fields still run.
    if(e.index!=12)
    { Association a=e.ass;
      for(Concept c=a.getFirst();c!=null;c=a.getNext())
      { String field=c.toString();
        try{po.invokeField(field,result);}
        catch(Exception exc)
        {expr.warnFail0(po+": "+exc.toString());}
      }
      return;
    }

    Expression e1=(Expression)e.list.getFirst();
    Association a1=e1.ass;
    e1=(Expression)e.list.getNext();
    eargs=e1.list;
    eargs.init();
		for(Concept c1=a1.getFirst();c1!=null;c1=a1.getNext())
    { method=c1.toString();
      //call eargs.getFirst() and execute2 recursively

      vargs=new Vector();
			// vargs holds one chosen value per argument position; the first position is filled
			// here and the rest by execute2. For example, values {a,b} for the first argument and
			// {x,y} for the second give the calls (a,x), (a,y), (b,x), (b,y), and with no
			// arguments the method runs once with an empty array.
			Expression e2=(Expression)eargs.getFirst();
      if(e2!=null)
      { Association a2=e2.ass;
				for(Concept c2=a2.getFirst();c2!=null;c2=a2.getNext())
        { vargs.addElement(c2.toString());
          execute2();
          vargs.removeAllElements();
        }
      }
      else execute3();
    }
  }
//--------------------------------------------------------------------
  void execute2() throws IOException
  { if(!eargs.hasNext())
    { execute3();
      // With no argument left, vargs is complete and exactly one call is made.
      return;
    }
    Expression e2=(Expression)eargs.getNext();
    Association a2=e2.ass;
    for(Concept c2=a2.getFirst();c2!=null;c2=a2.getNext())
    { vargs.addElement(c2.toString());
			execute2();
      // Dropping only the last value returns vargs to the prefix the caller built.
      int last=vargs.size()-1;
      vargs.removeElementAt(last);
    }
    // The shared cursor steps back, so the caller's next value finds this argument again.
    eargs.getBack();
  }
//--------------------------------------------------------------------
  void execute3()
  { String[] args=new String[vargs.size()];
    args=(String[])vargs.toArray(args);
    try
    {
			// Each call is handed the shared result; an exception is warned together with the
			// object, and the remaining calls still run.
			if(method.equals("new"))
      { po.invokeConstructor(args,result);
      }
      else
      { po.invokeMethod(method,args,result);
      }
    }
    catch(Exception exc)
    {expr.warnFail0(po+": "+exc.toString());}
  }
//--------------------------------------------------------------------
}
