/*
 * A SAX handler base that turns XML text into rows of Plane tables. parse accepts one file, a
 * directory of .xml files or a Reader, with external entities turned off, and feeds the events to
 * the handler set by setContentHandler. characters gathers text with whitespace collapsed and
 * lines counted. text() closes that text as a quoted row of the current plane, and endElement
 * stores that plane before popping the path and plane stacks. Progress and line number go to
 * optional status objects, and message rewraps parse errors with the file and position.
 */
package sav.z;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import sav.outfit.ZC;

abstract class Planer implements ContentHandler {
	File folder;
	Vector path;
	Stack planes;
	Plane pl;
	StringBuffer text;
	char c;
	int lnum;
	LineStatus stLine;
	Status stProcess;
	Locator locator;
	String nl = System.getProperty("line.separator");
	String xmlFile = "";
	String root;
	ContentHandler ch;

	/**
	 * The reader receives the handler given here, not the Planer itself.
	 */
	void setContentHandler(ContentHandler ch) {
		this.ch = ch;
	}

	void parse(File f) throws SAXException, ParserConfigurationException, IOException {
		// The caller's status text is saved and put back once all files are parsed.
		String process = getProcess();
		if(f.isDirectory()) {
			// Only entries whose names end in .xml are parsed.
			String[] files = f.list(new XmlFilter());
			for(int i=0; i<files.length; i++) {
				File f1 = new File(f, files[i]);
				parseCurrent(f1);
			}
		} else {
			parseCurrent(f);
		}
		clearProcess();
		if(process != null) setProcess(process);
	}

	void parseCurrent(File f) throws SAXException, ParserConfigurationException, IOException {
		xmlFile = f.getName();
		setProcess("Parsing XML " + xmlFile + "...");
		InputStreamReader fr = new InputStreamReader(new FileInputStream(f), ZC.charset);
		BufferedReader in = new BufferedReader(fr);
		InputSource is = new InputSource(in);
		// Create new SAX Factory
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Create new SAX Parser
		SAXParser saxParser = factory.newSAXParser();
		// Create SAX XMLReader
		XMLReader r = saxParser.getXMLReader();
		// Set Handler
		r.setContentHandler(ch);
		try {
			r.parse(is);
		} catch(SAXException e) {
			if(X.debug) e.printStackTrace();
			// A wrapped cause is reported in place of the SAX wrapper, and the message gains the
			// file name and position.
			Exception ex = e.getException();
			if(ex == null) ex = e;
			throw new SAXException(message(ex));
		}
		// Line state is reset so the next file starts clean; startDocument sets the count back to
		// 1.
		clearLine();
		lnum = 0;
	}

	void parse(Reader in) throws SAXException, ParserConfigurationException, IOException {
		String process = getProcess();
		setProcess("Parsing XML...");
		InputSource is = new InputSource(in);
		// Create new SAX Factory
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Create new SAX Parser
		SAXParser saxParser = factory.newSAXParser();
		// Create SAX XMLReader
		XMLReader r = saxParser.getXMLReader();
		// Set Handler
		r.setContentHandler(ch);
		try {
			r.parse(is);
		} catch(SAXException e) {
			if(X.debug) e.printStackTrace();
			Exception ex = e.getException();
			if(ex == null) ex = e;
			throw new SAXException(message(ex));
		}
		clearLine();
		lnum = 0;
		clearProcess();
		if(process != null) setProcess(process);
	}
	
	public void skippedEntity(String name) throws SAXException {}
	
	public void processingInstruction(String target, String data) throws SAXException {}
	
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}
	
	public void endPrefixMapping(String prefix) throws SAXException {}
	
	public void startPrefixMapping(String prefix, String uri) throws SAXException {}
	
	/**
	 * The element path starts with the root entry, and the plane stack starts empty.
	 */
	public void startDocument() throws SAXException {
		path = new Vector();
		planes = new Stack();
		text = new StringBuffer();
		lnum = 1;
		path.addElement(root);
	}

	public void endDocument() throws SAXException {
		text();
		try {
			pl.store();
		} catch(IOException e) {
			throw new SAXException(message(e));
		}
		pl = null;
		clearLine();
	}

	/**
	 * Closes the open quote after dropping a trailing collapsed space, so the gathered text 'a b
	 * followed by a space becomes 'a b'. Text gathered while there is no current plane is
	 * discarded.
	 */
	void text() {
		int length = text.length();
		if(length > 0) {
			if(c == ' ')
				text.deleteCharAt(length-1);
			text.append("'"); // Add the trace character.
			if(pl != null)
				pl.addRow(text.toString(), null, null);
			text = new StringBuffer();
		}
	}
	
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		text();
		try {
			pl.store();
		} catch(IOException e) {
			throw new SAXException(message(e));
		}
		// One plane must have been pushed and one path entry added for each element. The popped
		// plane becomes current again for the text of the enclosing element.
		int last = path.size()-1;
		path.remove(last);
		pl = (Plane)planes.pop();
	}
	
	/**
	 * Example: the characters "  it's\n x" give 'it"s x. Leading whitespace is ignored while the
	 * text is empty, the first visible character opens the quote, and the newline run becomes one
	 * space while also advancing the line count.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		for(int i=start; i<start+length; i++) {
			if(ch[i] <= ' ') {
				if(ch[i] == '\n') {
					lnum++;
					setLine(lnum);
				}
				if(c != ' ' && text.length() > 0) {
					c = ' ';
					text.append(c);
				}
			} else {
				c = ch[i];
				if(text.length() == 0)
					text.append("'"); // Add the trace character.
				// As in attribute values, a single quote becomes a double quote: it's becomes 'it"s'.
				text.append(c == '\'' ? '"' : c);
			}
		}
	}

	void setRoot(String root) {
		this.root = root;
	}

	File folder() {
		return folder;
	}
	
	/**
	 * Deletes each .tab file in the folder; drop then removes the folder, which File.delete
	 * removes only when it is empty.
	 */
	void clear() {
		String[] tables = folder.list(new TableFilter());
		for(int i=0; i<tables.length; i++) {
			File f = new File(folder, tables[i]);
			f.delete();
		}
	}

	void drop() {
		clear();
		folder.delete();
	}

	void setProcessStatus(Status stProcess) {
		this.stProcess = stProcess;
	}

	Status getProcessStatus() {
		return stProcess;
	}

	void setLineStatus(LineStatus stLine) {
		this.stLine = stLine;
	}

	LineStatus getLineStatus() {
		return stLine;
	}

	void setProcess(String s) {
		if(stProcess != null)
			stProcess.set(s);
	}

	String getProcess() {
		if(stProcess != null)
			return stProcess.get();
		else
			return null;
	}

	void clearProcess() {
		if(stProcess != null)
			stProcess.clear();
	}

	void setLine(int number) {
		if(stLine != null)
			stLine.set(number);
	}

	String getLine() {
		if(stLine != null)
			return stLine.get();
		else
			return null;
	}

	void clearLine() {
		if(stLine != null)
			stLine.clear();
	}

	/**
	 * Builds "file: (uri,id,line,column): message", leaving out absent parts, and the handler's
	 * own line count wins over the parser's when it is at least 1. Example: a.xml with lnum 12,
	 * column 5 and no uri or id gives "a.xml: (12 line,5 column): msg".
	 */
	String message(Exception e) {
		StringBuffer sb = new StringBuffer();
		sb.append(xmlFile).append(": ");
		String s = e.getMessage();
		Locator l = locator();
		int ln=-1, cn=-1;
		String pi=null, si=null;
		if(e instanceof SAXParseException) {
			SAXParseException ex = (SAXParseException)e;
			ln = ex.getLineNumber();
			cn = ex.getColumnNumber();
			pi = ex.getPublicId();
			si = ex.getSystemId();
		} else if(l == null) {
			sb.append(s);
			return sb.toString();
		} else {
			ln = l.getLineNumber();
			cn = l.getColumnNumber();
			pi = l.getPublicId();
			si = l.getSystemId();
		}
		sb.append("(");
		StringBuffer sb1 = new StringBuffer();
		if(si != null)
			sb1.append(si).append(" uri");
		if(pi != null) {
			if(sb1.length() > 0)
				sb1.append(",");
			sb1.append(pi).append(" id");
		}
		if(lnum >= 1) {
			if(sb1.length() > 0)
				sb1.append(",");
			sb1.append(lnum).append(" line");
		} else if(ln >= 0) {
			if(sb1.length() > 0)
				sb1.append(",");
			sb1.append(ln).append(" line");
		}
		if(cn >= 0) {
			if(sb1.length() > 0)
				sb1.append(",");
			sb1.append(cn).append(" column");
		}
		sb.append(sb1);
		sb.append("): ");
		sb.append(s);
		return sb.toString();
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	Locator locator() {
		return locator;
	}

	class TableFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if(name.endsWith(".tab"))
				return true;
			else
				return false;
		}
	}

	class XmlFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			if(name.endsWith(".xml"))
				return true;
			else
				return false;
		}
	}
}
