/*
 * Command-line SAX handler that turns an XML file or folder into planes written under an output
 * folder. Each element becomes a row in the plane for its parent's path. Before descending, the
 * parent plane is pushed on the planes stack, the element name is appended to path, and a fresh
 * plane for the longer path is restored from disk, so plane and path must change together. Element
 * names are normalized by elName first.
 */
package sav.z;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class KPlaner extends Planer{

/**
 * Exits with status 1 when fewer than two arguments are given or parsing throws a SAXException;
 * for the exception it prints the wrapped cause when there is one.
 */
public static void main(String[] p_args) throws Exception {
if(p_args.length < 2){
        System.err.println("Usage: java Sav.X.KPlaner {<xml file>|<xml folder>} <table folder>");
        System.err.println("Example: java Sav.X.KPlaner data.xml data_xml");
        System.exit(1);
}

Calendar l_calendar = Calendar.getInstance();
Date l_begDate = l_calendar.getTime();
long l_begTime = l_begDate.getTime();
System.out.println("BEGIN: "+l_begDate);

File l_outDir = new File(p_args[1]);

KPlaner l_planer = new KPlaner(l_outDir);

Status l_processStatus = new ConsoleStatus();
l_planer.setProcessStatus(l_processStatus);

LineStatus l_lineStatus = new ConsoleLineStatus(100);
l_planer.setLineStatus(l_lineStatus);

try{

l_planer.parse(new File(p_args[0]));
}
catch(SAXException l_exc){
Exception l_exc1 = l_exc;
if(l_exc.getException() != null){l_exc1 = l_exc.getException();}
l_exc1.printStackTrace();
System.exit(1);
}

System.out.println("Execution successful!");

l_calendar = Calendar.getInstance();
Date l_endDate = l_calendar.getTime();
System.out.println("END: "+l_endDate);
long l_endTime = l_endDate.getTime();
long l_duration = l_endTime - l_begTime;
System.out.println("DURATION: "+l_duration+" ms");
} 

KPlaner(File p_outDir){
folder = p_outDir;
folder.mkdirs();

// The object handles its own parse events, so startDocument and startElement below receive the
// callbacks.
setContentHandler(this);
}

public void startDocument() throws SAXException {
super.startDocument();

pl = new KPlane(folder, path);
try{ pl.restore(); }
catch(IOException l_exc){ throw new SAXException(message(l_exc)); }
} 

public void startElement(String p_nsuri, String p_lname, String p_xname, 
 Attributes p_atts) throws SAXException {
String l_name = p_lname;
if(l_name.length() == 0){ l_name = p_xname; }
l_name = elName(l_name);

text();

// lnum is read from the locator only while it is still at most 1, and it is forced to at least 1
// when the locator gives no line.
if(lnum <= 1){
if(locator != null){ lnum = locator.getLineNumber(); }
if(lnum <= 0){ lnum = 1; }
}

pl.addRow(null, l_name, p_atts);

planes.push(pl);
path.addElement(l_name);
pl = new KPlane(folder, path);
try{ pl.restore(); }
catch(IOException l_exc){ throw new SAXException(message(l_exc)); }
} 

/**
 * e.g. "first_name" becomes "first name", "_007" becomes "7" and "_a_b" becomes "_a b"; a name
 * without '_' passes through unchanged.
 */
String elName(String p_lname){
int l_pos = p_lname.indexOf('_');
if(l_pos < 0){ return p_lname; }
if(l_pos > 0){ return p_lname.replace('_', ' '); }

String l_rnum = p_lname.substring(l_pos + 1);
int l_num = 0;
try{ l_num = Integer.parseInt(l_rnum); }
catch(NumberFormatException l_exc){ return '_' + l_rnum.replace('_', ' '); }

return ""+l_num;
} }
