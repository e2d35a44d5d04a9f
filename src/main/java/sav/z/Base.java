/*
 * Reads a tabular view of a session's base association: a class's column header, one row per
 * object, and single or multiple attribute values. Each query moves ass with con calls (uncon
 * steps back one level), reads concepts, and calls ass.regain() before every return. The public
 * attribute methods delegate to package-private forms with the inherited category as the filter;
 * attrTerm passes 45 instead.
 */
package sav.z;

import java.io.IOException;
import java.util.Vector;

import sav.outfit.ZC;

public class Base extends ClassNavigation{
	DataBase db;

	Base(Session session){
		db=session.db;
		ass=session.db.base;
	}

	Association ass(){
		return ass;
	}
	
	public String path(){
		return ass.getPath();
	}
	
	public String absolutePath(){
		return ass.getAbsolutePath();
	}
	
	/**
	 * The extension shares this navigator and copies its current category.
	 */
	public BaseExtension be(){
		BaseExtension be=new BaseExtension(this);
		be.setCategory(category);
		return be;
	}
	
	/**
	 * Returns 0 when the class has no 57 entry, otherwise the stored count plus one for the
	 * leading name column, e.g. a stored 3 gives 4.
	 */
	public int headerSize(String zclass) throws IOException{
		ass.con(Session.cnc("$Column")).con(56).con(Session.cnc(zclass));
		int n=0;
		if(ass.has(57)){
			n=1;
			ass.con(57);
			Concept cnc=ass.getFirst();
			ass.regain();
			if(cnc!=null) n+=cnc.toInteger();
			return n;
		}
		
		ass.regain();
		return 0;
	}
	
	/**
	 * Index 0 holds the class name. Each attribute under the class carries its column index under
	 * 57 and is placed at that index, so the result follows stored order, not iteration order.
	 */
	public String[] header(String zclass) throws IOException{
		Concept cname=Session.cnc(zclass).getName();
		ass.con(Session.cnc("$Column")).con(56).con(cname);
		ass.con(57);
		Concept csize=ass.getFirst();
		if(csize==null){
			ass.regain();
			return new String[0];
		}
		
		int size=csize.toInteger()+1;
		String[] header=new String[size];
		header[0]=cname.toString();
		
		// Steps back from 57 so that iteration runs over the class's attributes under 56.
		ass.uncon();
		ass.con(56);
		for(Concept ca=ass.getFirst(); ca!=null; ca=ass.getNext()){
			ass.con(ca).con(57);
			Concept cn=ass.getFirst();
			int n=cn.toInteger();
			ass.uncon().uncon();
			header[n]=ca.toString();
		}
		ass.regain();
		return header;
	}
	
	/**
	 * Returns an empty array for an empty header and an all-null row when the object has no
	 * concept. Object names ending in ':' are looked up one level further down, under 56.
	 */
	public String[] row(String object, String[] header) throws IOException{
		if(header.length==0) return new String[0];
		
		String[] row=new String[header.length];
		
		Concept cobject=Session.cnc(object);
		ass.con(cobject);
		if(object.endsWith(":")){
			ass.con(56);
		}
		if(!ass.hasConcept()){
			ass.regain();
			return row;
		}
		
		String attribute=header[0];
		// The first column comes from ZC.classValue, not from the association.
		String value=ZC.classValue(object, attribute);
		if(value!=null) row[0]=value;
		
		ass.con(57);
		// Several values for one column are joined with commas, e.g. a, b and c give "a,b,c"; a
		// column with no values stays null.
		for(int i=1; i<header.length; i++){
			attribute=header[i];
			ass.con(Session.cnc(attribute)).con(56);
			Concept cnc=ass.getFirst();
			StringBuffer sb=new StringBuffer();
			for(; cnc!=null; cnc=ass.getNext())
				if(row[i]==null)
					row[i]=cnc.toString();
				else
					sb.append(","+cnc.toString());
			if(sb.length()>0){
				String s=row[i];
				row[i]=s+sb;
			}
			// Returns to the object's 57 level for the next column.
			ass.uncon().uncon();
		}
		ass.regain();
		return row;
	}
	
	/**
	 * Builds its own header from the object name and fills column 0 from the object concept's
	 * value.
	 */
	public String[] row(String object) throws IOException{
		String[] header=header(object);
		if(header.length==0) return new String[0];
		
		String[] row=new String[header.length];
		
		Concept cobject=Session.cnc(object);
		ass.con(cobject);
		if(object.endsWith(":")){
			ass.con(56);
		}
		if(!ass.hasConcept()){
			ass.regain();
			return row;
		}
		
		Concept cvalue=Session.cnc(object).getValue();
		row[0]=cvalue.toString();
		
		ass.con(57);
		for(int i=1; i<header.length; i++){
			String attribute=header[i];
			ass.con(Session.cnc(attribute)).con(56);
			StringBuffer sb=new StringBuffer();
			for(Concept cnc=ass.getFirst(); cnc!=null; cnc=ass.getNext())
				if(row[i]==null)
					row[i]=cnc.toString();
				else
					sb.append(","+cnc.toString());
			if(sb.length()>0){
				String s=row[i];
				row[i]=s+sb;
			}
			ass.uncon().uncon();
		}
		ass.regain();
		return row;
	}
	
	public String attrValue(String object, String attribute) throws IOException{
		return attrValue(object, attribute, category);
	}
	
	String attrValue(String object, String attribute, int category) throws IOException{
		ass.con(Session.cnc(object)).con(57);
		ass.con(Session.cnc(attribute)).con(56);
		Concept cnc=ass.getFirst(category);
		ass.regain();
		if(cnc==null) return null;
		return cnc.toString();
	}
	
	public boolean hasAttr(String object) throws IOException{
		ass.con(Session.cnc(object)).con(57);
		boolean hasAttr=ass.has();
		ass.regain();
		return hasAttr;
	}
	
	public Vector attrValues(String object, String attribute) throws IOException{
		return attrValues(object, attribute, category);
	}
	
	Vector attrValues(String object, String attribute, int category) throws IOException{
		ass.con(Session.cnc(object)).con(57);
		if(attribute!=null)
			ass.con(Session.cnc(attribute)).con(56);
		// The result is sized from the count reported by power for the category; a null attribute
		// lists everything under the object's 57 level.
		int num=(int)ass.power(category);
		Vector v=new Vector(num);
		for(Concept cnc=ass.getFirst(category); cnc!=null; cnc=ass.getNext(category))
			v.add(cnc.toString());
		ass.regain();
		return v;
	}
	
	public int attrSize(String object, String attribute) throws IOException{
		return attrSize(object, attribute, category);
	}
	
	int attrSize(String object, String attribute, int category) throws IOException{
		ass.con(Session.cnc(object)).con(57);
		if(attribute!=null)
			ass.con(Session.cnc(attribute)).con(56);
		int num=(int)ass.power(category);
		ass.regain();
		return num;
	}
	
	public String[] attrArray(String object, String attribute) throws IOException{
		return attrArray(object, attribute, category);
	}
	
	String[] attrArray(String object, String attribute, int category) throws IOException{
		ass.con(Session.cnc(object)).con(57);
		if(attribute!=null)
			ass.con(Session.cnc(attribute)).con(56);
		// Filling stops at num even if iteration yields more concepts.
		int num=(int)ass.power(category);
		String[] res=new String[num];
		Concept cnc=ass.getFirst(category);
		int i=0;
		for(; cnc!=null&&i!=num; cnc=ass.getNext(category))
			res[i++]=cnc.toString();
		ass.regain();
		return res;
	}
	
	public String attrTerm(String object, String attribute) throws IOException{
		String s=attrValue(object, attribute, 45);
		if(s==null) return null;
		// Strips the first and last characters from a quoted value, e.g. 'abc' gives abc.
		if(s.startsWith("'")) return s.substring(1, s.length()-1);
		return s;
	}
	
	public String attrFirst(String object, String attribute) throws IOException{
		return attrFirst(object, attribute, category);
	}
	
	String attrFirst(String object, String attribute, int category) throws IOException{
		ass.con(Session.cnc(object)).con(57);
		ass.con(Session.cnc(attribute)).con(56);
		Concept cnc=ass.getFirst(category);
		ass.regain();
		if(cnc==null) return null;
		return cnc.toString();
	}
	
	public String attrNext(String object, String attribute, String value) throws IOException{
		return attrNext(object, attribute, value, category);
	}
	
	String attrNext(String object, String attribute, String value, int category) throws IOException{
		ass.con(Session.cnc(object)).con(57);
		ass.con(Session.cnc(attribute)).con(56);
		Concept cnc=null;
		// With no value given this returns the first match; otherwise it positions on value and
		// returns the next one in the category.
		if(value==null){
			cnc=ass.getFirst(category);
		}
		else{
			ass.get(Session.cnc(value));
			cnc=ass.getNext(category);
		}
		ass.regain();
		if(cnc==null) return null;
		return cnc.toString();
	}
	
	public String attrLast(String object, String attribute) throws IOException{
		return attrLast(object, attribute, category);
	}
	
	String attrLast(String object, String attribute, int category) throws IOException{
		ass.con(Session.cnc(object)).con(57);
		ass.con(Session.cnc(attribute)).con(56);
		Concept cnc=ass.getLast(category);
		ass.regain();
		if(cnc==null) return null;
		return cnc.toString();
	}
	
	public String attrBack(String object, String attribute, String value) throws IOException{
		return attrBack(object, attribute, value, category);
	}
	
	String attrBack(String object, String attribute, String value, int category) throws IOException{
		ass.con(Session.cnc(object)).con(57);
		ass.con(Session.cnc(attribute)).con(56);
		Concept cnc=null;
		// Mirror of attrNext: a null value gives the last match, otherwise the one before value.
		if(value==null){
			cnc=ass.getLast(category);
		}
		else{
			ass.get(Session.cnc(value));
			cnc=ass.getBack(category);
		}
		ass.regain();
		if(cnc==null) return null;
		return cnc.toString();
	}

	public boolean isModifiable(){
		return ass.isModifiable();
	}

	public void close() throws IOException{
		ass.close();
	}
}
