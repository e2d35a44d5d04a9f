/*
 * Builds one table of rows, each starting with a '#'-prefixed number followed by text, or by null
 * text and an element name, then attribute values in columns named by a shared head row. Row
 * numbers advance by X.STEP from the last stored number, or start at a number given through
 * initNum. fileName and className turn the plane's path into the table file name and the head's
 * class name.
 */
package sav.z;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.xml.sax.Attributes;

class DPlane extends Plane
{int lastNum, initNum;
 /**
  * First attribute column; columns 0 to 2 of the head hold the class name, X.T and X.N.
  */
 static int ATTR_POS=3;
 DPlane(File folder, Vector path)
 {super(folder,path);}
 int lastNumber()
 {return lastNum;}
 void initNum(int initNum)
 {if (initNum>0) this.initNum=initNum;}
 void restore() throws IOException
 {super.restore();
  // With no stored table numbering starts at the beginning; a last row id of "#40" gives lastNum 40.
  if (table.size()==0) return;
  Vector row=(Vector)table.elementAt(table.size()-1);
  String s=(String)row.elementAt(0);
  lastNum=Integer.parseInt(s.substring(1));
  initNum=0;
 }
 int addRow(String text, String name, Attributes atts)
 {int num;
  // A pending initNum is used once; with lastNum 40 and no initNum the next row is 40+X.STEP.
  if (initNum>0) {num=initNum; initNum=0;}
  else num=lastNum+X.STEP;
  lastNum=num;
  int i, width, length, apos, index;
  String s=null, sa;
  Vector row=new Vector();
  row.addElement("#"+num);
  row.addElement(text);
  if (text==null) row.addElement(name);
  // The first row also creates the head: the class name, X.T and X.N, then one column per
  // attribute of that first row.
  if (table.size()==0)
  {head=new Vector();
   s=className();
   head.addElement(s);
   head.addElement(X.T);
   head.addElement(X.N);
   table.addElement(head);
   table.addElement(row);
   if (atts==null) return num;
   length=atts.getLength();
   for (i=0; i<length; i++)
   {s=atts.getLocalName(i);
    if (s.length()==0) s=atts.getQName(i);
    sa=atts.getValue(i);
    // Single quotes inside a value become double quotes before it is wrapped in single quotes, so
    // it's is stored as 'it"s'.
    sa=sa.replace('\'','"');
    sa="'"+sa+"'";
    head.addElement(s);
    row.addElement(sa);
   }
   return num;
  }
  table.addElement(row);
  if (atts==null) return num;
  width=head.size();
  for (i=ATTR_POS; i<width; i++) row.addElement(null);
  apos=ATTR_POS;
  length=atts.getLength();
  for (i=0; i<length; i++)
  {s=atts.getLocalName(i);
   if (s.length()==0) s=atts.getQName(i);
   sa=atts.getValue(i);
   sa=sa.replace('\'','"');
   sa="'"+sa+"'";
   // The search starts at apos, which moves on after each match at that spot, so attributes in
   // head order are found at once; an unknown name adds a new column.
   for (index=apos; 
        index<width && 
        !head.elementAt(index).equals(s); 
        index++) ;
   if (index==width)
   {width++;
    head.addElement(s);
    row.addElement(sa);
   }
   else row.setElementAt(sa,index);
   if (index==apos) apos++;
  }
  return num;
 }
 String fileName()
 {int size=path.size();
  StringBuffer sb=new StringBuffer();
  String rootName=(String)path.elementAt(0);
  if (rootName!=null) sb.append(rootName);
  else if (size==1) sb.append("root");  
  for (int i=1; i<size; i++)
  {if (sb.length()!=0) sb.append("-");
   sb.append("#").append(path.elementAt(i));
  }
  sb.append(".tab");
  return sb.toString();
 }
 String className()
 {int size=path.size();
  StringBuffer sb=new StringBuffer();
  String rootName=(String)path.elementAt(0);
  if (rootName!=null) sb.append(rootName);
  for (int i=1; i<size; i++)
  {if (sb.length()!=0) sb.append(":");
   sb.append("#").append(path.elementAt(i));
  }
  return sb.toString();
 }
}
