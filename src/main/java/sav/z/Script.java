/*
 * Holds a script's text, splits it into statements and runs them against a session. analyse walks
 * the text with Fielder, creating one Statement per span, counting newlines to give each its line
 * number, and reporting progress through the session. execute analyses again when the cached
 * analysis no longer fits the session. It then runs the statements in order until the session's
 * comm is off or an exception ends the run, and closes the internal database handle. correct
 * rebuilds the text from the statements with error markers.
 */
package sav.z;

import java.io.IOException;

import sav.outfit.DataList;
import sav.outfit.Fielder;
import sav.outfit.Lexis;
import sav.outfit.Long1;

public class Script implements Lexis
{  Session ss;
	 DataList stmList;//DataList<Statement>
	 String text;
	 boolean hasError;
	 boolean hasFailure;
	 boolean isAnalyzed;
   boolean dbModify;
   boolean modify;//reset it
   int modifyCount;//for last most statements
	 public Script(String text)
	 { this.text=text;
     stmList=new DataList();
	 }
	 synchronized void analyse(Session ss)
	 {
     this.ss=ss;
     ss.scriptModify=dbModify=ss.db.isModifiable();
     if(!ss.hideScriptStatus())
     { StringBuffer sb=new StringBuffer("SCRIPT: ");
       // The status line shows the script up to its first newline, or up to 69 characters when
       // there is none, and "..." marks any cut: a 100-character single line shows 69 characters
       // plus "...".
       int p=text.indexOf('\n');
       if(p<0)
       { if(text.length()>69) p=69;
         else p=text.length();
       }
       sb.append(text.substring(0,p));
       if(p<text.length())sb.append("...");

       ss.setProcess(sb.toString());
			 ss.setProcess("Analyzing script...");
     }
		 stmList=new DataList();
		 hasError=false;
		 int length=text.length();
		 int pos=0;
     int iLine0=ss.getScriptLine();
		 // Line numbers count on from the session's current script line, which is put back after
		 // analysis.
		 int iLine=iLine0+1;
     if(!ss.hideScriptStatus())
     { ss.setScriptLine(iLine);
     }

     modifyCount=0;//reset counter from end terminators.
     //for the moment, it just an estimation
     modify=false;//reset

     try
     {
       Fielder fielder=new Fielder(text,pos,length);
       int pos1=fielder.passSpace();//skip leading space
       // Newlines in the leading space push the first statement's line number down.
       while(pos<pos1)
       { if(text.charAt(pos)=='\n')
				 iLine++;
				 pos++;
       }
       while(true)
       {
         if(!ss.hideScriptStatus())
         { ss.setScriptLine(iLine);
         }
	  
         // The loop ends only when the skipped space reaches the end of the text, so trailing
         // whitespace creates no empty statement.
         if(pos==length)break;
         Statement stm=new Statement(iLine,text,pos);
				 stm.scr=this;
				 stmList.add(stm);
				 stm.analyse(ss);
				 // Errors accumulate across statements, and analysis goes on after a statement
				 // with errors.
				 hasError|=stm.hasErrors();

         if(stm.modify)
         { if(modifyCount==0) modify=true;//not reset for last most statements
         }

				 pos1=stm.end();
         
         fielder=new Fielder(text,pos1,length);
				 pos1=fielder.passSpace();//close end of previous statement
				 // pos still holds the statement's start, so this walk also counts the newlines
				 // inside the statement and leaves iLine at the line where the next one begins.
				 while(pos<pos1)
				 { if(text.charAt(pos)=='\n')
					 iLine++;
					 pos++;
				 }
       }
     }
     catch(ZException exc)
     { hasError=true;
     }
     catch(Exception exc)
     { exc.printStackTrace();
     	 hasError=true;
       // An unexpected exception is reported as an Error at the line and position reached, and the
       // rest of the text is not analysed.
       new Error(ss,exc,iLine,pos);
     }
     if(!ss.hideScriptStatus())
     {  ss.clearScriptLine();
        ss.setScriptLine(iLine0);
        ss.clearProcess();
     }
		 isAnalyzed=true;
	 }

   boolean isAnalyzed(Session ss)
   { if(!isAnalyzed) return false;
     if(this.ss!=ss) return false;
     if(!modify) return true;
     if(dbModify!=ss.db.isModifiable()) return false;
     //modifing of the data base force re-analyze
     return true;
   }

	 synchronized void execute(Session ss)
	 {
		 hasFailure=false;
     Statement stm=null;//for error frame
     Statement firstStm=null;

     if(!isAnalyzed(ss)) this.analyse(ss);//may be previous or new script
		 // These checks come after any new analysis, so they judge the current one.
		 if(!this.hasStatements()) return;
     if(hasErrors()) return;

     int iLine0=ss.getScriptLine();
		 int iLine=iLine0;
     if(!ss.hideScriptStatus())
     { iLine++;
       ss.setScriptLine(iLine);
     }


     try
     { if(!ss.hideScriptStatus())
       ss.setProcess("Executing script...");

       Long1 oMem=Memory.init();
       firstStm=(Statement)stmList.getFirst();
       stm=firstStm;
       while(stm!=null && !ss.comm.isOff())
       { iLine=stm.getLineNumber();
         if(!ss.hideScriptStatus())
         { ss.setScriptLine(iLine);
         }

	    	 stm.execute(ss);
         hasFailure|=stm.hasFailures();

         // After each statement, memory is checked against the mark taken before the first one.
         Memory.control(oMem,ss.db.base);
         stm=(Statement)stmList.getNext();
       }
     }
     catch(ZException exc)
     { hasFailure=true;
     }
     catch(Exception exc)
     { exc.printStackTrace();
     	 hasFailure=true;
       new Failure(ss,exc,iLine,stm.expressBegin());
     }
     // The internal handle is closed both after a normal run and after a caught exception;
     // firstStm is not null here, because the statement list passed the hasStatements check.
     try
		 { ss.dbh.closeInternal();
		 }
     catch(IOException exc)
	   { exc.printStackTrace();
     	 hasFailure=true;
       new Failure(ss,exc,iLine0,firstStm.expressBegin());
	   }

     if(!ss.hideScriptStatus())
     {  ss.clearScriptLine();
        ss.setScriptLine(iLine0);
        ss.clearProcess();
     }
	 }
	 public String getText(){return text;}
	 public Statement[] statements()
	 { if(!isAnalyzed) return null;
     int size=stmList.size();
     Statement[]statements=new Statement[size];
     Statement stm=(Statement)stmList.getFirst();
     for(int i=0;i<size;i++)
     { statements[i]=stm;
       stm=(Statement)stmList.getNext();
     }
     return statements;
	 }

	 public boolean hasStatements(){return !stmList.isEmpty();}
	 public int countStatements(){return stmList.size();}
	 public boolean hasWarnings()
	 { if(hasErrors()||hasFailures())
			 return true;
		 return false;
	 }
	 public boolean hasErrors(){return hasError;}
	 public boolean hasFailures(){return hasFailure;}
   String correct()
   { if(!isAnalyzed) return null;
     StringBuffer result=new StringBuffer();
     Statement[]statements=statements();
     int size=statements.length;
     for(int i=0;i<size;i++)
     { Statement stm=statements[i];
       // Each statement becomes its right expression followed by "; <?>" when that expression is
       // empty, "; <!>" when the statement has errors, and ";" otherwise, one statement per line,
       // so "a" and a faulty "b" give "a;" and "b; <!>".
       String s=stm.rightExpression();
       result.append(s);
       if(s.length()==0)result.append("; <?>");
       else if(stm.hasErrors())
         result.append("; <!>");
       else
         result.append(";");
       result.append(System.getProperty("line.separator"));
     }
     return result.toString();
   }
}
