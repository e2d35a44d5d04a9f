/*
 * Reads an XML document with SAX and spreads it over DPlane tables in a folder, one plane per path
 * of enclosing element row numbers. Each start tag adds a row to the current plane, pushes that
 * plane, appends the new row's number to path and opens a fresh plane for the children. Pending
 * text is written as a row before each start tag. A positive start number calls clear and seeds
 * the first plane's numbering; otherwise the stored plane is restored.
 */
package sav.z;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sav.outfit.ZC;

class DPlaner extends Planer
{int num;

 DPlaner(File folder)
 {super();
  this.folder=folder;
  folder.mkdirs();
  setContentHandler(this);
 }
 public static void main(String[] args) throws Exception
 {
  if (args.length<2)
  {System.err.println("Usage: java Sav.X.DPlaner <xml file> <table directory> [<init number>]");
   System.err.println("Example: java Sav.X.DPlaner doc1.xml doc_xml");
   System.exit(1);
  }
  Calendar calendar=Calendar.getInstance();
  Date date=calendar.getTime();
  long beginTime=date.getTime();
  System.out.println("BEGIN: "+date);
  File folder=new File(args[1]);
  DPlaner planer=new DPlaner(folder);
  Status st=new ConsoleStatus();
  planer.setProcessStatus(st);
  LineStatus lst=new ConsoleLineStatus(100);
  planer.setLineStatus(lst);
  int num;
  // The optional third argument is the start number; 0 means numbering continues after the stored
  // rows.
  if (args.length==3) num=Integer.parseInt(args[2]);
  else num=0;
  try
  {BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(args[0]),ZC.charset));
   planer.parse(in,num);
  }
  catch (SAXException se)
  {Exception ex=se;
   // A wrapped exception is printed in place of the SAXException that carries it.
   if (se.getException()!=null) ex=se.getException();
   ex.printStackTrace();
   System.exit(1);
  }
  System.out.println("Execution successful!");
  calendar=Calendar.getInstance();
  date=calendar.getTime();
  System.out.println("END: "+date);
  long duration=date.getTime()-beginTime;
  System.out.println("DURATION: "+duration+" ms");
 }
 void parse(File file, int num) throws SAXException, ParserConfigurationException, IOException
 {this.num=num;
  // clear runs here before parsing and again in startDocument, because num is still positive
  // there.
  if (num>0) clear();
  parse(file);
 }
 void parse(Reader in, int num) throws SAXException, ParserConfigurationException, IOException
 {this.num=num;
  parse(in);
 }
 public void startDocument() throws SAXException
 {super.startDocument();
  pl=new DPlane(folder,path);
  // A positive start number clears existing tables for the first document only; otherwise the
  // stored plane is restored so new numbers follow its last row.
  if (num>0) {clear(); ((DPlane)pl).initNum(num); num=0;}
  else
  try {pl.restore();}
  catch (IOException e) {throw new SAXException(message(e));}
 }
 void text()
 {int length=text.length();
  if (length>0)
  {if (c==' ') text.deleteCharAt(length-1);
   text.append("'");
   pl.addRow(text.toString(),null,null);
   text=new StringBuffer();
  }
 }
 public void startElement(String namespaceURI, String localName,
                          String qName,
                          Attributes atts) throws SAXException
 {text();
  // The line number is taken from the locator only until one above 1 is known, and defaults to 1.
  if (lnum<=1)
  {if (locator!=null) lnum=locator.getLineNumber();
   if (lnum<=0) lnum=1;
  }
  if (localName.length()==0) localName=qName;
  pl.addRow(null,localName,atts);
  planes.push(pl);
  // The row just added carries number lastNumber, which becomes the next path element, so the
  // child plane's file name ends in #n.
  int n=((DPlane)pl).lastNumber();
  path.addElement(new Integer(n));
  pl=new DPlane(folder,path);
 }
}
