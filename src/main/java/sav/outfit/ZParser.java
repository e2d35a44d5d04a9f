/*
 * Recursive-descent walker over a text that reports structure through abstract callbacks.
 * parseLevel reads one branch, or a bracketed comma-separated list of branches. parseBranch reads
 * an optional term and then a relation, a ':' class level, a terminator or a multiplication. Both
 * share the pos field and the Fielder, which exist only while parse runs.
 */
package sav.outfit;

public abstract class ZParser
{
	protected String text;
	protected int length;
	protected int pos;
	Fielder f;

	public ZParser()
	{
	}
	public int parse( String text)
	{
		return parse( text, 0);
	}
	public int parse( String text, int pos)
	{
		this.text = text;
		this.length = text.length();

		this.pos = pos;

		f = new Fielder( text);

		startClass();
		parseLevel();
		endClass();

		// The text and Fielder are released after each run, but pos stays so the caller gets the
		// stop position.
		this.text = null;
		f = null;

		return this.pos;
	}
	void parseLevel()
	{
		pos = f.passSpace( pos);
		if( pos == length) return; 
		char ch = text.charAt( pos);
		char ch1;
		// Without an opening bracket the level is a single branch. With one, branches repeat while
		// a comma follows.
		if( !(ch == '[' || ch == '{' || ch == '(')){
			parseBranch();
			return;
		} else {
			if( ch == '['){
				ch1 = ']';
			}
			else if( ch == '{'){
				ch1 = '}';
			}
			else {
				ch1 = ')';
			}
		}
		while( true){
			pos++;
			parseBranch();
			pos = f.passSpace( pos);
			if( pos == length) return;
			ch = text.charAt( pos);
			if( !(ch == ',')) break;
		}
		// The closer is consumed only when it matches the opener; otherwise pos is left on the
		// foreign character.
		if( ch == ch1) pos++; 
	}
	void parseBranch()
	{
		pos = f.passSpace( pos);

		int p = Fielder.passTerm( text, pos);

		if( p > pos){
			String term  = text.substring( pos, p);
			pos = p;
			element( term);
		}

		pos = f.passSpace( pos);

		if( pos == length) {
			object();
			return;
		}

		while( pos < length){

			char ch = text.charAt( pos);

			if( ch == '('){
				startRelation();
				VainParser rel = new VainParser();
				// The parenthesised relation is skipped by a VainParser on the same text, which
				// only returns where it ended.
				pos = rel.parse( text, pos);
				endRelation();

			} else 
			if( ch == ':'){
				startClass();
				pos++;
				parseLevel();
				endClass();
				return;
			} else {
				// Separators and closers end the branch unconsumed, so the enclosing level can
				// read them.
				if( ch == ',' || ch == ']' || ch == '}' || ch == ')' || ch == ';'){
					object();
					return;
				}
				// Any other character is consumed and the following level is parsed between the
				// multiplication hooks, which default to doing nothing.
				startMultiplication();
				pos++;
				parseLevel();
				endMultiplication();
			}

			pos = f.passSpace( pos); 

		}

	}
	protected abstract void startClass();
	protected abstract void endClass();
	protected abstract void startRelation();
	protected abstract void endRelation();
	protected abstract void element( String name);
	protected abstract void object();

	void startMultiplication()
	{
	}
	void endMultiplication()
	{
	}


}
