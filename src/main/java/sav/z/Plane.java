/*
 * An abstract table kept as a text file in a folder: rows of ';'-separated cells, with the first
 * row serving as the head. restore reads the file named by fileName, and fill splits it into rows.
 * store writes the table back, or deletes the file when the table is empty. Subclasses supply the
 * file and class names and decide how a value becomes a row.
 */
package sav.z;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

import org.xml.sax.Attributes;

import sav.outfit.ZC;

abstract class Plane {
	File folder;
	Vector path, table, head;

	Plane(File folder, Vector path) {
		this.folder = folder;
		// Copied so that later changes to the caller's path vector don't alter this plane.
		this.path = (Vector)path.clone();
		table = new Vector();
		head = new Vector();
	}
	
	abstract String fileName();
	abstract String className();

	int height() { return table.size(); }

	int width() { return head.size(); }

	abstract int addRow(String value, String key, Attributes atts);

	void restore() throws IOException {
		String fileName = fileName();
		File f = new File(folder, fileName);
		if(!f.exists()) return;
		InputStreamReader fr = new InputStreamReader(new FileInputStream(f), ZC.charset);
		int length = (int)f.length();
		char[] ch = new char[length];
		// The byte count bounds the characters; only those read are filled in.
		int n = 0, r;
		while(n < length && (r = fr.read(ch, n, length - n)) > 0)
			n += r;
		fr.close();
		fill(String.valueOf(ch, 0, n).toCharArray());
	}
	
	/**
	 * Each line ends at \n, \r or \r\n, so "a;b\r\nc\n" gives the rows [a,b] and [c], and head
	 * becomes [a,b].
	 */
	void fill(char[] ch) {
		Vector row;
		int i, length, begin=0, end=0;
		
		table = new Vector();
		length = ch.length;
		i = 0;
		while(i < length) {
			row = new Vector();
			begin = i;
			while(i < length) {
				if(ch[i] == ';') {
					end = i;
					row.addElement(new String(ch, begin, end-begin));
					begin = i+1;
				} else if(ch[i] == '\n') {
					end = i;
					i++;
					row.addElement(new String(ch, begin, end-begin));
					break;
				} else if(ch[i] == '\r') {
					end = i;
					i++;
					if(ch[i] ==  '\n')
						i++;
					row.addElement(new String(ch, begin, end-begin));
					break;
				}
				i++;
			}
			table.addElement(row);
		}
		head = (Vector)table.elementAt(0);
	}

	void store() throws IOException {
		String fileName = fileName();
		File f = new File(folder, fileName);
		int height = height();
		// An empty table leaves no file behind, so the next restore finds nothing to read.
		if(height == 0) {
			if(f.exists())
				f.delete();
			return;
		}
		FileOutputStream fos = new FileOutputStream(f);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, ZC.charset));
		PrintWriter pw = new PrintWriter(bw);
		Vector row;
		String s;
		int i, j, width;
		for(i=0; i<height; i++) {
			row = (Vector)table.elementAt(i);
			width = row.size();
			for(j=0; j<width; j++) {
				s = (String)row.elementAt(j);
				if(j > 0) pw.print(";");
				// Null cells are written as empty text between separators.
				if(s != null) 
					pw.print(s);
			}
			pw.println();
		}
		pw.close();
	}
}
