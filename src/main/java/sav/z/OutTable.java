/*
 * Writes tables held in the association store base as text lines whose cells are separated by ";
 * ". printDir chooses the table concepts, either every table listed under "$Content" or those
 * picked by expr0 and eAttr0, and in directory mode opens one ".tab" file per table. printFile
 * fixes the column order from "$Column" position entries or from the expressions in attrList,
 * prints an optional header and walks the rows. printRows and printJoinRows recurse into nested
 * keys, and dotted column names are followed through joinAss and joinAss1. All methods move the
 * one shared cursor of base, so each con() chain is undone with uncon() or regain() before the
 * next lookup.
 */
package sav.z;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import sav.outfit.DataList;
import sav.outfit.Fielder;
import sav.outfit.Long1;
import sav.outfit.ZC;

public class OutTable
{
  /**
   * Each delimiter is written followed by a space, so cells read "a; b".
   */
  String delimiter = ";";

  ZProcedure proc;
  Session ss;
  Association base;  

  Expression expr0;
  Expression eAttr0;
  DataList attrList;
  File baseDir;
  File outFile;

  /**
   * Set when no attribute expression chooses the columns, so printFile takes them from the table's
   * "$Attribute" entries.
   */
  boolean indefinite;
  /**
   * Set when eAttr0's result names no table; eAttr0 is then put at the front of attrList as a
   * column, and the key cell is left out of the header and of every line.
   */
  boolean projected;
  Concept tableConcept;
  Concept[] cAttr;
  int colNum;
  /**
   * One entry per column holding its name split at '.', filled only for names with two or more
   * parts; the whole array is null when no column has a dot.
   */
  Fielder[] joinAttr;

  /**
   * Copies the procedure's state; outFile starts as proc.file and is replaced for each table when
   * proc.isDir is set.
   */
  OutTable(ZProcedure proc)
  {
    this.proc = proc;
    ss = proc.ss;
    base = proc.base;
    expr0 = proc.expr0;
    eAttr0 = proc.eAttr0;
    attrList = proc.attrList;
    baseDir = proc.file0;
    outFile = proc.file;
  }

  void printHead() throws IOException
  {
    print(true, false);
  }

  void printRows() throws IOException
  {
    print(false, true);
  }

  void printHeadRows() throws IOException
  {
    print(true, true);
  }

  void print(boolean head, boolean rows) throws IOException
  {
    // Keeps the session's process text and puts it back afterwards, since printDir overwrites it
    // with a message per table; a null earlier value is not restored.
    String process0 = ss.getProcess();
    printDir(head, rows);
    if (process0 != null)
      ss.setProcess(process0);
  }

  void printDir(boolean head, boolean rows) throws IOException
  {
    Association ass0 = new Association();
    Association a0 = null;
    // Without expr0 every table under "$Content" is printed; with rows, the sense of ass0 is set
    // so that printFile reads the rows straight from base.
    if (expr0 == null)
    {
      indefinite = true;
      base.con("$Content").con(PN.CLASS_VALUE);
      ass0 = base.get();
      base.regain();
      a0 = ass0.get();
      if (rows)
        ass0.setSense(PN.CLASS_VALUE);
    }
    else
    {
      // A failing expression yields only an empty line.
      if (!expr0.execute(null))
      {
        proc.printNewLine(); return;
      }
      ass0 = expr0.ass; expr0.ass = null;      
      // With no attribute expression the tables are the keys of the result that appear under
      // "$Content"; if none match, its NOTATION members are tried instead.
      if (eAttr0 == null)
      {
        indefinite = true;
        base.con("$Content").con(PN.CLASS_VALUE);
        a0 = ass0.get(base,PN.CLASS_VALUE,
          PN.OWN,PN.OWN,-1,0);
        if (!a0.has())
        {
          a0 = ass0.get(base,PN.NOTATION);
          if (!a0.has())
            expr0.warnFail("Missing key attribute name");
        }
        else
          a0.setResolution(1);
        base.regain();
      }
      else if (eAttr0.execute(null))
      {
        // Tables are the members of ass0 that match eAttr0's result; when none match, they come
        // from "$Content" as above and eAttr0 becomes a projected column.
        a0 = ass0.get(eAttr0.ass,
          PN.CLASS_VALUE,ass0.getSense(),
          eAttr0.ass.getSense(),-1);
        if (a0.has())
          eAttr0.ass = null;
        else
        {
          projected = true;
          base.con("$Content").con(PN.CLASS_VALUE);
          a0 = ass0.get(base,PN.CLASS_VALUE,
            PN.OWN,PN.OWN,-1,0);
          if (!a0.has())
          {
            a0 = ass0.get(base,PN.NOTATION);
            if (!a0.has())
              expr0.warnFail("Missing key attribute name");
          }
          else
            a0.setResolution(1);
          base.regain();
          attrList.getFirst();
          attrList.insert(eAttr0);            
        }
      }
      else
        a0 = new Association();
      // Drops tables with nothing to print: with rows, those lacking a CLASS_VALUE link in ass0;
      // for a header alone, those whose entry is empty.
      for (Concept c0 = a0.getFirst();
        c0 != null; c0 = a0.getNext())
      {
        ass0.con(c0);
        if (rows && !ass0.hasConnect(PN.CLASS_VALUE) ||
          !rows && !ass0.has())
          a0.clear(c0);
        ass0.uncon();
      }      
    }
    if (!a0.has())
    {
      proc.printNewLine(); return;
    }
    // With a single output, an empty line is written before every table but the first.
    boolean initiate = true;
    for (Concept c0 = a0.getFirst(PN.CLASS_VALUE);
      c0 != null; c0 = a0.getNext(PN.CLASS_VALUE))
    {
      if (proc.isDir)
      {
        // The file name is the table concept plus ".tab", with each ':' replaced by InTable.FNC;
        // an existing file of that name is overwritten.
        String name = c0.toString()+".tab";
        name = name.replace(':',InTable.FNC);
        outFile = new File(baseDir,name);
        FileOutputStream fos = new FileOutputStream(outFile);
        BufferedWriter bw = new BufferedWriter(
          new OutputStreamWriter(fos,ZC.charset),65536);
        proc.pw = new PrintWriter(bw);
        proc.prt = new WPrinter(proc.pw);
      }
      else if (initiate)
        initiate = false;
      else
        proc.printNewLine();
      if (outFile != null)
        ss.setProcess("Printing table "+outFile+" ...");
      else
        ss.setProcess("Printing table ...");
      tableConcept = c0;
      initiate = !printFile(head,rows,ass0);
      if (proc.prt != null)
        proc.prt.flush();
      if (proc.isDir)
      {
        // Each file is closed, and line numbering restarts at 1 in the next.
        proc.pw.close();
        ss.clearDataLine(); proc.iLine = 1;
      }
    }
  }

  /**
   * Resolves the columns of tableConcept into cAttr, colNum and joinAttr, then writes the header
   * and/or rows. Returns true, or throws ZException when attrList yields no existing column.
   */
  boolean printFile(boolean head, boolean rows,
    Association ass0) throws IOException
  {
    cAttr = null; joinAttr = null;
    colNum = 0; int iCol = 0;
    Concept cName0 = tableConcept.getName();
    // The declared column count is the number stored under "$Column"/<name>/RELATION; it sizes
    // cAttr1, so without it no attribute gets a position.
    base.con("$Column").con(PN.CLASS_VALUE);
    base.con(cName0).con(PN.RELATION);
    Concept cNum = base.getFirst(PN.NOTATION);
    base.regain();
    int colNum1 = 0;
    if (cNum != null)
      colNum1 = cNum.toInteger();
    Concept[] cAttr1 = new Concept[colNum1];
    // colNum starts as the count of the table's attributes, but only attributes placed by
    // addTAttributes are copied, in position order; four attributes with positions 1 and 3 give
    // cAttr {p1, p3, null, null}, and the trimming loop below cuts colNum to 2.
    if (indefinite)
    {
      base.con("$Content").con(PN.CLASS_VALUE);
      base.con(tableConcept).con(PN.RELATION);
      base.con("$Attribute").con(PN.CLASS_VALUE);
      Association ass = base.get(PN.CLASS_VALUE);
      base.regain();
      colNum = (int)ass.power();
      base.con("$Column").con(PN.CLASS_VALUE);
      base.con(cName0).con(PN.CLASS_VALUE);
      addTAttributes(ass,cAttr1);
      base.regain(); cAttr = new Concept[colNum];
      for (int i = 0; i < colNum1; i++)
        if (cAttr1[i] != null)
          cAttr[iCol++] = cAttr1[i];
    }
    else if (attrList.has())
    {
      // Each attribute expression adds its whole result to colNum; a one-member result becomes a
      // column as is, a larger one is ordered by its "$Column" positions, and cAttr1 is cleared
      // after each so slots are not reused.
      DataList lAss = new DataList();
      Expression e;
      for (e = (Expression)attrList.getFirst();
        e != null; e = (Expression)attrList.getNext())
      {
        if (e.execute(null))
        {
          lAss.add(PN.CONCEPTION,e.ass);
          colNum += e.ass.power();
          e.ass = null;
        }
      }          
      cAttr = new Concept[colNum];
      base.con("$Column").con(PN.CLASS_VALUE);
      base.con(cName0).con(PN.CLASS_VALUE);
      Association ass =
        (Association)lAss.getFirst();
      while (lAss.hasCurrent())
      {
        Concept cnc = ass.getIfOne();
        if (cnc == null)
        {
          addTAttributes(ass,cAttr1);
          for (int i = 0; i < colNum1; i++)
            if (cAttr1[i] != null)
            {
              cAttr[iCol++] = cAttr1[i];
              cAttr1[i] = null;
            }
        }
        else
          cAttr[iCol++] = cnc;
        ass = (Association)lAss.getNext();
      }
      base.regain();
      if (iCol == 0)
      {
        e = (Expression)attrList.getFirst();
        e.warnFail0("Non-existent columns");
        throw new ZException();
      }      
    }      
    // Trailing empty slots are cut from colNum, so cAttr can be longer than colNum.
    while (colNum > 0 && cAttr[colNum - 1] == null)
      colNum--;
    boolean bjoin = false;
    // A name such as "x.y" splits into two parts and marks its column as a join.
    if (colNum > 0)
    {
      joinAttr = new Fielder[colNum];
      for (iCol = 0; iCol < colNum; iCol++)
      {
        String s = cAttr[iCol].toString();
        Fielder fAttr = new Fielder(s,'.');
        if (fAttr.size() > 1)
        {
          bjoin = true;
          joinAttr[iCol] = fAttr;
        }
      }
      if (!bjoin)
        joinAttr = null;
    }
    // The header starts with the table name unless projected, then one cell per column; a dotted
    // name shows only its last part, so table T with columns a and x.b gives "T; a; b".
    if (head)
    {
      int n = 0;
      if (!projected)
      {
        proc.sb.append(tableConcept.toString());
        n = 1;
      }
      for (iCol = 0; iCol < colNum; iCol++)
      {
        if (n++ > 0)
        {
          proc.sb.append(delimiter);
          proc.sb.append(" ");            
        }
        String sAttr = cAttr[iCol].toString();
        if (joinAttr != null && joinAttr[iCol] != null)
        {
          int p = sAttr.lastIndexOf('.');
          sAttr = sAttr.substring(p + 1);
        }
        proc.sb.append(sAttr);
      }
      proc.printNewLine();
    }
    if (rows)
    {
      // A table with no CLASS_VALUE entry in base prints no rows.
      base.con(tableConcept).con(PN.CLASS_VALUE);
      if (!base.has())
      {
        base.regain(); return true;
      }
      String sKey0 = "";
      ass0.con(tableConcept);
      if (joinAttr == null)
      {      
        // When ass0 holds the whole table with sense CLASS_VALUE, as set for the "$Content" case,
        // rows come from base itself; otherwise from the table's CLASS_VALUE entry in ass0.
        if (ass0.hasConcept(PN.CLASS_VALUE) &&
          ass0.getSense1() == PN.CLASS_VALUE)
          printRows(sKey0,base);
        else
        {
          ass0.con(PN.CLASS_VALUE);
          if (ass0.has())            
            printRows(sKey0,ass0);
        }
        ass0.regain();
      }
      else
      {
        // For joins the whole-table case uses a separate association filled from base, since
        // base's cursor moves during the field lookups; base's connection list is passed on so
        // each row can put it back.
        Association ass = new Association();
        ass.con(tableConcept).con(PN.CLASS_VALUE);
        if (ass0.hasConcept(PN.CLASS_VALUE) &&
          ass0.getSense1() == PN.CLASS_VALUE)
        {
          ass0.regain();
          ass = new Association();
          ass.con(tableConcept).con(PN.CLASS_VALUE);
          ass.set(base);          
        }
        else
        {
          ass0.con(PN.CLASS_VALUE);
          ass = ass0;
        }
        printJoinRows(base.getConList(),sKey0,ass);
        ass.regain();
      }
      base.regain();
    }      
    return true;
  }

  /**
   * base must be positioned at $Column/<table>/CLASS_VALUE. The position is read from the
   * attribute's RELATION, or else from the RELATION of its first CLASS_VALUE entry. Missing or
   * non-numeric positions, or positions outside 1..cAttr1.length, leave the attribute out.
   */
  void addTAttributes(Association ass,Concept[] cAttr1)
    throws IOException
  {
    for (Concept cnc = ass.getFirst(PN.CLASS_VALUE);
      cnc != null; cnc = ass.getNext(PN.CLASS_VALUE))
    {
      base.con(cnc);
      Concept cNum = null;
      if (base.hasConnect(PN.RELATION))
      {
        base.con(PN.RELATION);
        cNum = base.getFirst();
        base.uncon();
      }
      else if (base.hasConnect(PN.CLASS_VALUE))
      {
        base.getFirst(PN.CLASS_VALUE);
        base.con();
        base.con(PN.RELATION);        
        cNum = base.getFirst();
        base.uncon().uncon();
      }        
      base.uncon();
      if (cNum != null && cNum.isNumber())
      {
        int num = cNum.toInteger() - 1;
        if (num >= 0 && num < cAttr1.length)
          cAttr1[num] = cnc;
      }
    }
  }

  /**
   * Prints one line per NOTATION key of ass0, reading its cells from base at that key. Keys with
   * CLASS_VALUE children are walked recursively, prefixed by their parent keys joined with ':', so
   * key "b" under "a" is written "a:b". Stops as soon as ss.comm reports off.
   */
  void printRows(String sKey0,Association ass0)
    throws IOException
  {
    Long1 oMem = Memory.init();
    for (Concept cnc0 = ass0.getFirst(PN.NOTATION);
      cnc0 != null; cnc0 = ass0.getNext(PN.NOTATION))
    {
      if (ss.comm.isOff())
        return;
      base.con(cnc0);
      // Members that are not NOTATION concepts in base are skipped.
      if (!base.hasConcept(PN.NOTATION))
      {
        base.uncon(); Memory.control(oMem,base,ass0);
        continue;
      }
      int fieldNum;
      // A line is built for a leaf key, or for a key that also has RELATION values.
      if (!base.hasConnect(PN.CLASS_VALUE) ||
        base.hasConnect(PN.RELATION))
      {
        if (!projected)
        {
          proc.sb.append(sKey0);
          proc.sb.append(cnc0.toString());
          fieldNum = 1;
        }
        else
          fieldNum = 0;
        if (colNum > 0)
        {
          base.con(PN.RELATION);
          fieldNum =
            printFields(cAttr,fieldNum);          
          base.uncon();
        }
        // The line is kept for a leaf, or when a value cell was written: fieldNum above 1 because
        // the key cell counts as 1, or any positive count when projected; otherwise the buffer is
        // dropped, so a key with only children leaves no line.
        if (!base.hasConnect(PN.CLASS_VALUE) ||
          fieldNum > 1 ||
          (projected && fieldNum > 0))
        {
          if (proc.sb.length() > 0)
            proc.printNewLine();
        }
        else
          proc.sb = new StringBuffer();
      }
      if (base.hasConnect(PN.CLASS_VALUE))
      {
        String s;
        if (sKey0.length() == 0)
          s = cnc0+":";
        else
          s = sKey0 + cnc0+":";
        base.con(PN.CLASS_VALUE);
        // When ass0 is not base, its child entry decides: a non-empty entry is walked, one with
        // sense CLASS_VALUE falls back to base, and otherwise the children are not printed.
        if (ass0 != base)
        {
          ass0.con().con(PN.CLASS_VALUE);
          if (ass0.has())
            printRows(s,ass0);
          else if (ass0.getSense1() == PN.CLASS_VALUE)
            printRows(s,base);
          ass0.uncon().uncon();
        }
        else
          printRows(s,base);
        base.uncon();
      }
      base.uncon();
      Memory.control(oMem,base,ass0);
    }
  }

  /**
   * Appends one cell per column from base's current RELATION position and returns fieldNum plus
   * the count of non-empty cells. The loop covers the whole array, skipping the trailing null
   * slots trimmed from colNum; a separator precedes each column but the first, so empty values
   * leave blank cells and columns stay aligned.
   */
  int printFields(Concept[] cAttr,int fieldNum)
    throws IOException
  {
    int length = cAttr.length;
    if (fieldNum > 0)
    {
      proc.sb.append(delimiter);
      proc.sb.append(" ");
    }
    Long1 oMem = Memory.init();
    for (int iCol = 0; iCol < length; iCol++)
    {
      if (cAttr[iCol] != null)        
      {
        if (iCol > 0)
        {
          proc.sb.append(delimiter);
          proc.sb.append(" ");
        }
        base.con(cAttr[iCol]).con(PN.CLASS_VALUE);
        if (base.has())
        {
          fieldNum++; 
          proc.printAss(base,PN.CLASS_VALUE,0,false,false);
        }
        base.uncon().uncon();
        if (ss.comm.isOff())
          return fieldNum;
        Memory.control(oMem,base);
      }
    }
    return fieldNum;
  }

  /**
   * Works as printRows, but cells may follow dotted names. conList0 is base's connection list at
   * the level of ass0; since printJoinFields and the nested call both move base, it is
   * repositioned at conList0 and cnc0 after each.
   */
  void printJoinRows(DataList conList0,
    String sKey0,Association ass0)
    throws IOException
  {
    Long1 oMem = Memory.init();
    for (Concept cnc0 = ass0.getFirst(PN.NOTATION);
      cnc0 != null; cnc0 = ass0.getNext(PN.NOTATION))
    {
      if (ss.comm.isOff())
        return;
      base.con(cnc0);
      if (!base.hasConcept(PN.NOTATION))
      {
        base.uncon();
        Memory.control(oMem,base,ass0);
        continue;
      }
      int fieldNum;
      if (!base.hasConnect(PN.CLASS_VALUE) ||
        base.hasConnect(PN.RELATION))
      {
        if (!projected)
        {
          proc.sb.append(sKey0);
          proc.sb.append(cnc0.toString());
          fieldNum = 1;
        }
        else
          fieldNum = 0;
        if (colNum > 0)
        {
          base.con(PN.RELATION);
          fieldNum =
            printJoinFields(base.getConList(),
            cAttr,fieldNum);
          base.con(conList0).con(cnc0);
        }
        if (!base.hasConnect(PN.CLASS_VALUE) ||
          fieldNum > 1 ||
          (projected && fieldNum > 0))
        {
          if (proc.sb.length() > 0)
            proc.printNewLine();
        }
        else
          proc.sb = new StringBuffer();
      }
      if (base.hasConnect(PN.CLASS_VALUE))
      {
        String s;
        if (sKey0.length() == 0)
          s = cnc0+":";
        else
          s = sKey0 + cnc0+":";
        // Children are printed only when ass0 itself has a CLASS_VALUE entry for the key; unlike
        // printRows there is no fallback to base.
        ass0.con().con(PN.CLASS_VALUE);
        if (ass0.has())
        {
          base.con(PN.CLASS_VALUE);
          printJoinRows(base.getConList(),s,ass0);
          base.con(conList0).con(cnc0);
        }
        ass0.uncon().uncon();
      }
      base.uncon();
      Memory.control(oMem,base,ass0);
    }
  }

  /**
   * Writes one cell for each of the colNum columns, with a separator before every column but the
   * first. Plain columns read base at the row's RELATION position; dotted ones are resolved by
   * joinAss, after which the Fielder is rewound for the next row and base is put back on conList.
   * It ends with base.regain(), which is why callers reposition base afterwards.
   */
  int printJoinFields(DataList conList,
    Concept[] cAttr,int fieldNum)
    throws IOException
  {
    int length = joinAttr.length;
    if (fieldNum > 0)
    {
      proc.sb.append(delimiter);
      proc.sb.append(" ");
    }
    Long1 oMem = Memory.init();
    for (int iCol = 0; iCol < length; iCol++)
    {
      if (iCol > 0)
      {
        proc.sb.append(delimiter);
        proc.sb.append(" ");
      }        
      if (joinAttr[iCol] == null)
      {
        base.con(cAttr[iCol]).con(PN.CLASS_VALUE);
        if (base.has())
        {          
          fieldNum++; 
          proc.printAss(base,PN.CLASS_VALUE,0,false,false);
        }
        base.uncon().uncon();
      }
      else
      {
        Association ass =
          joinAss(joinAttr[iCol]);
        joinAttr[iCol].init();
        base.con(conList);
        if (ass.has())
        {              
          fieldNum++; 
          proc.printAss(ass,PN.CLASS_VALUE,0,false,false);
        }
      }
      if (ss.comm.isOff())
        break;
      Memory.control(oMem,base);
    }
    base.regain(); return fieldNum;
  }

  /**
   * Collects the row's CLASS_VALUE values for the first name part, then passes them to joinAss1
   * for the remaining parts. For "x.y.z" the row's x values lead to their y values, and those to
   * their z values; a missing first part yields an empty association.
   */
  Association joinAss(Fielder fAttr)
    throws IOException
  {
    String attr = fAttr.next();
    Association ass = new Association();
    ass.con(attr).con(PN.CLASS_VALUE);
    base.con(attr).con(PN.CLASS_VALUE);
    if (base.has())
    {
      ass.set(base);
      base.regain();
      if (fAttr.hasNext())
        ass = joinAss1(ass.getConList(),ass,fAttr);
    }
    else
      base.regain();
    return ass;
  }

  /**
   * For every value in ass, looks up base at that value's RELATION entry for the next name part
   * and merges what it finds into ass1; it recurses until the Fielder has no parts left and
   * returns that last level.
   */
  Association joinAss1(DataList conList,
    Association ass,Fielder fAttr)
    throws IOException
  {
    String attr1 = fAttr.next();
    Association ass1 = new Association();
    ass1.con(attr1).con(PN.CLASS_VALUE);
    base.con(conList);
    Long1 oMem = Memory.init();
    for (Concept cnc = ass.getFirst();
      cnc != null; cnc = ass.getNext())
    {
      base.con(cnc).con(PN.RELATION);
      base.con(attr1).con(PN.CLASS_VALUE);
      ass1.set(base);
      base.uncon().uncon();
      base.uncon().uncon();
      Memory.control(oMem,base,ass,ass1);
    }
    base.regain();
    if (!fAttr.hasNext())
      return ass1;
    return joinAss1(ass1.getConList(),ass1,fAttr);      
  }
}
