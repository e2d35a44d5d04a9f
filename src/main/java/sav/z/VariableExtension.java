package sav.z;

import java.io.IOException;
import java.util.Vector;

/**
 * Wraps one Variable and reads its Association. The category field, 56 unless setCategory changes
 * it, is passed to every public lookup that takes no category.
 */
public class VariableExtension {
	Variable var;
	Association ass;
	int category = 56;

	VariableExtension(){
	}
	
	VariableExtension(Variable var){
		this.var = var;
		ass = var.ass;
	}

	void setCategory(int category){
		this.category = category;
	}
	/** Checks if the variable has a specified Notation.
	 * @param notation The specified Notation.
	 * @return True if the variable has this Notation.
	 * @exception IOException file input/output error.
	 */
	public boolean hasNotation(int notation) throws IOException {
		return ass.has(notation);
	}
	/** Gets the first Lexeme with a specified Notation.
	 * @param notation The Notation.
	 * @return The first Lexeme.
	 * <br>Returns null if there are no Lexemes of this notation.
	 * @exception IOException file input/output error.
	 */
	public String firstN(int notation) throws IOException {
		return nextN(null, notation);
	}

	String firstN(int notation, int category) throws IOException {
		return nextN(null, notation, category);
	}
	/** Checks if there is a Lexeme of this notation that follows the Lexeme with a given value.
	 * @param value The value of a Lexeme from which the processing starts.
	 * @param notation The Notation.
	 * @return True if there is a following Lexeme of this notation.
	 * @exception IOException file input/output error.
	 */
	public boolean hasNextN(String value, int notation) throws IOException {
		// Every see() in this class is matched by regain() before the method returns, and the
		// lookup runs between them. Keep that pairing when adding a lookup.
		ass.see(notation);
		ass.get(Session.cnc(value));
		// Uses getNext() without a category, so the category field plays no part in this check.
		Concept cnc = ass.getNext();
		ass.regain();
		if (cnc != null) return true;
		return false;
	}
	/** Gets the Lexeme of this notation that follows the Lexeme with a given value.
	 * This method is used in a loop for enumeration all Lexemes of the given notation starting from the Lexeme with a given value.
	 * @param value The value of an object from which is the processing start; if null the processing starts with the first Lexeme of this notation.
	 * @param notation The Notation.
	 * @return The current (following) Lexeme. Returns null if there are no Lexemes of this notation.
	 * @exception IOException file input/output error.
	 */
	public String nextN(String value, int notation) throws IOException {
		return nextN(value, notation, category);
	}
	String nextN(String value, int notation, int category) throws IOException {
		ass.see(notation);
		Concept cnc = null;
		// A null value starts from the first Lexeme; otherwise the cursor is set on the value and
		// the next Lexeme is read.
		if(value==null) cnc = ass.getFirst(category);
		else {
			ass.get(Session.cnc(value));
			cnc = ass.getNext(category);
		}
		ass.regain();
		if(cnc==null) return null;
		return cnc.toString();
	}
	/** Gets the sized array of Lexemes of this notation that follow the Lexeme with a given value.
	 * This method is used in a loop for enumeration all Lexemes of the given notation starting from the Lexeme with a given value.
	 * @param value The value of an object from which is the processing start; if null the processing starts with the first Lexeme of this notation.
	 * @param size The size of array of Lexemes.
	 * @param notation The Notation.
	 * @return The array of current (following) Lexemes; unused elements remain null.
	 * @exception IOException file input/output error.
	 */
	public String[] nextArrayN(String value, int size, int notation) throws IOException {
		return nextArrayN(value, size, notation, category);
	}
	String[] nextArrayN(String value, int size, int notation, int category) throws IOException {
		String[] result = new String[size];
		ass.see(notation);
		Concept cnc = null;
		if(value == null) cnc = ass.getFirst(category);
		else { 
			ass.get(Session.cnc(value));
			cnc = ass.getNext(category);
		}
		// Fills at most size entries. When fewer Lexemes follow, the tail stays null.
		int i = 0; 
		while(cnc != null){
			result[i] = cnc.toString();
			// Stops before fetching again, so with size 3 exactly three getNext-or-first reads are
			// made.
			if(++i == size) break;
			cnc = ass.getNext(category);
		}
		ass.regain();
		if(size > result.length){
			String[] result1 = new String[result.length];
			System.arraycopy(result, 0, result1, 0, result.length);
			return result1;
		}
		return result;
	}
	/** Gets the last Lexeme with a specified Notation.
	* @param notation The Notation.
	* @return The last Lexeme. Returns null if there are no Lexemes of this notation.
	* @exception IOException file input/output error.
	*/
	public String lastN(int notation) throws IOException {
		return lastN(notation, category);
	}
	String lastN(int notation, int category) throws IOException {
		ass.see(notation);
		Concept cnc = ass.getLast(category);
		ass.regain();
		if(cnc==null) return null;
		return cnc.toString();
	}
	/** Gets the Lexeme of this notation that precedes the Lexeme with a given value.
	* @param value The value of an Lexeme from which is the processing start; if null the processing starts with the last Lexeme of this notation. 
	* @param notation The Notation.
	* @return The current Lexeme. Returns null if there are no Lexemes of this notation.
	* @exception IOException file input/output error.
	*/
	public String backN(String value, int notation) throws IOException {
		return backN(value, notation, category);
	}
	String backN(String value, int notation, int category) throws IOException {
		ass.see(notation);
		Concept cnc = null;
		// A null value starts from the last Lexeme, mirroring nextN.
		if(value==null) cnc = ass.getLast(category);
		else {
			ass.get(Session.cnc(value));
			cnc = ass.getBack(category);
		}
		ass.regain();
		if(cnc==null) return null;
		return cnc.toString();
	}
	/** Gets a vector of the first characters of the variable's Lexemes.
	* For example: if the curent variable has Lexemes "Lepidium_sativum", "Lepidium_L", "Lactuca_sativa",
	* then the qsymbols() Vector includes String "L".
	* @return The vector of Strings (symbols).
	* @exception IOException file input/output error.
	*/
	public Vector qsymbols() throws IOException {
		Vector v = new Vector();
		// A char of 0 ends the walk. Here the cursor is not narrowed by see(), unlike symbols().
		for(char ch=ass.getFirstQSymbol(); ch!=0; ch=ass.getNextQSymbol(ch)) v.add(""+ch);
		return v;
	}
	/** Gets a vector of the characters that follow a given beginning in the variable's Lexemes.
	* For example: if the curent variable has Lexemes "Lepidium_sativum", "Lepidium_sagittatum", "Lactuca_sativa",
	* then symbols("Lepid") Vector includes String "i".
	* @param before The condition (text before the required symbols).
	* @return The vector of Strings (symbols).
	* @exception IOException file input/output error.
	*/
	public Vector symbols(String before) throws IOException {
		Vector v = new Vector();
		// Narrows the cursor to the given beginning, so only characters that follow it are listed.
		ass.see(Session.cnc(before));
		for(char ch=ass.getFirstSymbol(); ch!=0; ch=ass.getNextSymbol(ch)) v.add(""+ch);
		ass.regain();
		return v;
	}
	/** Gets the size of the variable's Associator (Association or List).
	* @param de The part to count: 0 - whole size, 37 or 45 - a part of it.
	* @return The size of the Associator.
	* @exception IOException file input/output error.
	*/
	public int size(int de) throws IOException {
		int n = (int)ass.power();
		// The whole power is returned for an empty associator, for de 0, or when the part asked
		// for is absent.
		if(n==0 || de==0 || de==37 && !ass.hasDenotation() || de==45 && !ass.hasDesignation()) return n;
		Association ass1 = ass.getDenotation();
		int n1 = (int)ass1.power();
		// With n = 10 and a denotation power of 4, de 45 gives 4. Any other de, including 37,
		// gives 6.
		if(de==45) return n1;
		return n-n1;
	}
	/** Gets a vector of lower-anchored Lexemes for the variable (List).
	 * @return The vector of strings (denotations).
	 * @exception IOException file input/output error.
	 */
	public Vector denotations() throws IOException {
		return denotations(category);
	}
	Vector denotations(int category) throws IOException {
		Vector v = new Vector();
		// Starts at the first denotation and runs to the end, so it lists everything from there
		// on.
		for (Concept cnc = ass.getFirstDen(category); cnc!=null; cnc = ass.getNext(category))
			v.add(cnc.toString());
		return v;
	}
	/** Gets a vector of upper-anchored Lexemes for the variable (List).
	 * @return The vector of strings (designations).
	 * @exception IOException file input/output error.
	 */
	public Vector designations() throws IOException {
		return designations(category);
	}
	Vector designations(int category) throws IOException {
		Vector v = new Vector();
		for (Concept cnc = ass.getFirst(category); cnc!=null; cnc = ass.getNext(category)) {
			// Stops at the first denotation, so only the Lexemes ordered before it are returned.
			if(cnc.isDenotation()) break;
			v.add(cnc.toString());
		}
		return v;
	}


}
