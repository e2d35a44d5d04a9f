/*
 * Implements the script's built-in functions count, one/first, last, meaning, state, quote and
 * unquote over associations of concepts. The constructor looks up the call expression's name in a
 * name table to get an index, and execute dispatches on that index. Each function executes its
 * argument expressions in list order, builds a fresh Association in ass, and sets yielded when it
 * produced a result. execute then hands ass to the call expression. Nested structures are walked
 * with getFirst(45)/getNext(45) and descend through connection 56, using paired con/uncon calls.
 */
package sav.z;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import sav.outfit.Lexis;
import sav.outfit.Long1;

class ZFunction implements Lexis {
    static final int I_number = 1,
                     I_one = 2,
                     I_first = 3,
                     I_last = 4,
                     I_meaning = 5,
                     I_state = 6,
                     I_quote = 7,
                     I_unquote = 8;
    
    /**
     * Several names share one index, one-letter aliases and the empty name included, so count, c,
     * number and n all run number().
     */
    static final Hashtable funcIndexes = new Hashtable();
    static {
	funcIndexes.put("count", new Integer(I_number));
	funcIndexes.put("c", new Integer(I_number));
	funcIndexes.put("number", new Integer(I_number));
	funcIndexes.put("n", new Integer(I_number));
	funcIndexes.put("one", new Integer(I_one));
	funcIndexes.put("o", new Integer(I_one));
	funcIndexes.put("first", new Integer(I_first));
	funcIndexes.put("f", new Integer(I_first));
	funcIndexes.put("last", new Integer(I_last));
	funcIndexes.put("l", new Integer(I_last));
	funcIndexes.put("meaning", new Integer(I_meaning));
	funcIndexes.put("m", new Integer(I_meaning));
	funcIndexes.put("", new Integer(I_meaning));//<$> syntax
	funcIndexes.put("state", new Integer(I_state));
	funcIndexes.put("s", new Integer(I_state));
	funcIndexes.put("quote", new Integer(I_quote));
	funcIndexes.put("q", new Integer(I_quote));
	funcIndexes.put("unquote", 
	            new Integer(I_unquote));
	funcIndexes.put("uq", new Integer(I_unquote));
    }
    static Enumeration getNames() {
        return funcIndexes.keys();
    }
    
	String name;
	int index;
	Expression expr;
	/**
	 * The argument-list expression is the last element of the call expression's list, and its own
	 * list holds one expression per argument.
	 */
	Expression eArgs;
	Association ass;
	/**
	 * Stays false when no argument yields, so execute reports no result; number always sets it.
	 */
	boolean yielded;
	
    ZFunction(Expression expr) {
        name = expr.sname;
        // The name must be a key of funcIndexes, because get returns null for any other name.
        Integer i = (Integer)funcIndexes.get(name);
        index = i.intValue();
        this.expr = expr;
	eArgs = (Expression)expr.list.getLast();
    }
    
    boolean execute() throws IOException {
        switch (index) {
        case I_number :
            number();
            break;
        case I_one :
            one();
            break;
        case I_first :
            first();
            break;
        case I_last :
            last();
            break;
        case I_meaning :
            meaning();
            break;
        case I_state :
            state();
	    break;
        case I_quote :
        	quote(true);
	    	break;
		case 8 : //I_unquote
  	    	quote(false);
  	    	break;
    	}
    	// Releases the argument list's association and publishes this call's result, which may be
    	// null, on the call expression.
    	eArgs.ass = null;
    	expr.ass = ass;
        return yielded;
    }
    
    void number() throws IOException {
    	yielded = true;
        int num = 0;
        Expression e = (Expression)eArgs.list.getFirst();
        while (e != null) {
            // Bit 2 of feature is set before each argument runs, as in one and last; meaning,
            // state and quote leave feature unchanged.
            e.feature |= 2;
            if (e.execute(null)) {
                int n = 0;
                if (e.ass != null) {
                    // Both senses can add to n. A nonzero sense0 adds the association's own power,
                    // and a nonzero sense1 adds, per member, the power at that concept's
                    // connection 56 in the database base. For example, power 3 plus sub-powers 2
                    // and 1 gives n = 6.
                    if (e.ass.getSense0() != 0)
                        n = (int)e.ass.power();
                    if (e.ass.getSense1() != 0) {
                        Association base = expr.stm.ss.db.base;
                        Concept cnc = e.ass.getFirst();
                        while (cnc != null) {
                            base.con(cnc).con(56);
                            n += base.power();
                            // The two uncon calls undo the two con steps, so base is back in place
                            // for the next member.
                            base.uncon().uncon();
                            cnc = e.ass.getNext();
                        }
                    }
                }
                num += n;
            }
            e = (Expression)eArgs.list.getNext();
        }
        Concept c  = new Concept(num);
        ass = new Association();
        ass.set(c);
    }
    
    /**
     * Uses the first argument whose execute succeeds; if none does, it returns with yielded false
     * and ass null.
     */
    void one() throws IOException {
    	Expression e;
        e = (Expression)eArgs.list.getFirst();
	if (e == null)
	    return;
        e.feature |= 2;
        if (!e.execute(null)) {
	    e = (Expression)eArgs.list.getNext();
	    while (e != null) {
                e.feature |= 2;
                if (e.execute(null))
                    break;
		e = (Expression)eArgs.list.getNext();
            }
            if (e == null)
                return;
	}
	yielded = true;
        Concept c = e.ass.getFirst();
        // With sense0 zero, the result is the first concept under c's connection 56, wrapped as
        // new Concept(c, 56, c1). If there is no such concept the result is null but still
        // yielded.
        if (c != null && e.ass.getSense0() == 0) {
            Association base = expr.stm.ss.db.base;
            base.con(c).con(56);
	    Concept c1 = base.getFirst();
            base.uncon().uncon();
	    if (c1 != null)
            	c = new Concept(c, 56, c1);
	    else
		c = null;
        }
        ass = new Association();
        ass.set(c);
    }
    
    void first() throws IOException {
        one();
    }
    
    /**
     * Mirrors one() from the back, since getBack walks the arguments in reverse and the member
     * used is the last one.
     */
    void last() throws IOException {
    	Expression e = (Expression)eArgs.list.getLast();
	if (e == null)
	    return;
        e.feature |= 2;
        if (!e.execute(null)) {
	    e = (Expression)eArgs.list.getBack();
	    while (e != null) {
                e.feature |= 2;
                if (e.execute(null))
                    break;
		e = (Expression)eArgs.list.getBack();
            }
            if (e == null)
                return;
	}
	yielded = true;
        Concept c = e.ass.getLast();
        // Here the sub-lookup runs when sense1 is nonzero. A missing sub-concept drops c only if
        // sense0 is also zero; otherwise the member itself is returned.
        if (c != null && e.ass.getSense1() != 0) {
            Association base = expr.stm.ss.db.base;
            base.con(c).con(56);
	    Concept c1 = base.getLast();
            base.uncon().uncon();
	    if (c1 != null)
            	c = new Concept(c, 56, c1);
	    else if (e.ass.getSense0() == 0)
		c = null;
        }
        ass = new Association();
        ass.set(c);
    }

    void meaning() throws IOException {
    	Expression e = (Expression)eArgs.list.getFirst();
	if (e == null)
	    return;
	ass = new Association();
        while (e != null) {
            if (e.execute(null)) {
				meaning(e.ass);
	    		e.ass = null;
			}
			e = (Expression)eArgs.list.getNext();
	}
	if (ass.has())
	    yielded = true;
	else
	    ass = null;
    }

	// "'...' meaning" sets ass for the incoming association of concepts; nested
	// associations are handled by recursion
    void meaning(Association assoc) throws IOException {
    	// The marker from Memory.init is passed to Memory.control after every processed element,
    	// at each recursion depth.
    	Long1 oMem = Memory.init();		//compare state() routine below
		for (Concept cnc = assoc.getFirst(45); cnc != null; cnc = assoc.getNext(45)) {
			assoc.con();
			// A nested concept is copied as a path: ass is positioned at the same concept and
			// connection, the sub-association is processed recursively, and the four uncon calls
			// close both cursors in reverse order.
			if (assoc.hasConnect(56)) {
				ass.con(cnc);
				assoc.con(56);
				ass.con(56);
				meaning(assoc);
				ass.uncon();
				assoc.uncon();
				ass.uncon();
				assoc.uncon();
				Memory.control(oMem, assoc, ass);
			} else {
				assoc.uncon();
		        String text = cnc.toString();
		        // Only text starting with a single or double quote is evaluated, after its first
		        // and last characters are dropped; any other concept is copied unchanged.
		        if (text.startsWith("'") || text.startsWith("\"")) {
		        	text = text.substring(1, text.length() - 1);
		        } else {
		        	ass.set(cnc);
					Memory.control(oMem, assoc, ass);
				    continue;
		        }
				Session ss = expr.stm.ss;
				Script scr = new Script(text);
				ss.analyse(scr);
				// On analysis errors, the text and each error message are reported as warnings and
				// the quoted concept is kept as it was.
				if (scr.hasErrors()) {
				    Error[] errors = ss.errors();
				    expr.warnErr0(text);
				    for (int i = 0; i < errors.length; i++) 
				        expr.warnErr0(errors[i].message());
					ass.set(cnc);
					Memory.control(oMem, assoc, ass);
				    continue;
				}
				boolean mv = false;
				Statement[] stmArray = scr.statements();
				int length = stmArray.length;
				Statement stm1 = stmArray[length - 1];
				String text1 = stm1.toString();
				// A last statement without a trailing semicolon is treated as a value. The text
				// from its begin() offset is replaced by an assignment to $MEANING, wrapped as
				// [[...] =] when bit 0x80 of the call's feature is set. Earlier statements are
				// kept through the prefix.
				if (!text1.endsWith(";")) {
					if ((expr.feature & 0x80) == 0)
						text1 = "$MEANING = [" + text1 + "]";
					else
						text1 = "$MEANING = [[" + text1 + "] =]";
					int begin1 = stm1.begin();
					text = text.substring(0, begin1) + text1;
					mv = true;
				}
				ss.z(text);
				if (mv) {//do not assign if ended with ; 
					// The result is read from $MEANING before closeVar runs.
					Association ass1 = ss.association("$MEANING");
					ass.set(ass1);
					ss.closeVar("$MEANING");
				}
				Memory.control(oMem, assoc, ass);
			}
		}
	}


    /**
     * Like meaning(), but an exception from one argument becomes a warning and the loop goes on to
     * the next argument.
     */
    void state() throws IOException {
        Expression e = (Expression)eArgs.list.getFirst();
	if (e == null)
	    return;
        ass = new Association();
        while (e != null) {
            if (e.execute(null)) {
		try {
		    state(e.ass);
		} catch (Exception exc) {
		    expr.warnErr0(exc.toString());
		}
		e.ass = null;
	    }
	    e = (Expression)eArgs.list.getNext();
	}
	if (ass.has())
	    yielded = true;
	else
	    ass = null;
    }

/**
 * Concepts starting with PObject.MARK are passed with the shared result to the session's
 * pob.state. Nested sub-associations are searched recursively, but their results go into the same
 * flat ass, not a mirrored path.
 */
void state(Association assoc) throws Exception { //very close to code as above
	Long1 oMem = Memory.init();
	Concept cnc = assoc.getFirst(45);
	while (cnc != null) {
	    String text = cnc.toString();
	    if (text.startsWith(PObject.MARK)) {
		try {
		    expr.stm.ss.pob.state(text, ass);
		} catch (Exception exc) {
		    expr.warnFail0(exc.toString());
		}
	    } 
	    assoc.con();
	    if (assoc.hasConnect(56)) {
		assoc.con(56);
		state(assoc);
		assoc.uncon();
	    }
	    assoc.uncon();
	    Memory.control(oMem, assoc, ass);
	    cnc = assoc.getNext(45);
	}
    }


	void quote(boolean quote) throws IOException {
        Expression e = (Expression)eArgs.list.getLast();
	if (e == null)
	    return;
    	// Style 4 selects single quotes; 3 selects double quotes and reaches the static quote as
    	// mode0 false.
    	int quote0 = 4;
		Expression e1 = null;
    	// a trailing "quote" / "string" argument selects the quotation style
    	if (eArgs.list.size() > 1 && e.index == 5) {
			if (e.string.equalsIgnoreCase("quote")) {
			    e1 = e;
			    quote0 = 4;
			} else if (e.string.equalsIgnoreCase("string")) {
			    e1 = e;
	    		quote0 = 3;
    		}
	    }
		e = (Expression)eArgs.list.getFirst();
        ass = new Association();
        while (e != e1) {
            if (e.execute(null)) {
	    		quote(e.ass, quote0 == 4, ass, quote);
			e.ass = null;
		}
		e = (Expression)eArgs.list.getNext();
	}
	if (ass.has())
	    yielded = true;
	else
	    ass = null;
    }
    
static void quote(Association ass, boolean mode0, Association result, boolean quote) throws IOException {
  	Long1 oMem = Memory.init();

    Concept cnc = ass.getFirst(45);
    while (cnc != null) {
	ass.con();
	if (ass.hasConnect(56)) {
	    ass.con(56);
	    result.con(cnc);
	    result.con(56);
	    quote(ass, mode0, result, quote);
	    ass.uncon();
	    ass.uncon();
	    result.uncon();
	    result.uncon();
	    Memory.control(oMem, ass, result);
	} else {
	    ass.uncon();
	    // Quoting skips numbers, strings and quotes, so items already quoted are not wrapped
	    // twice. Unquoting strips the outer characters only from the selected kind: 'abc' becomes
	    // abc in mode0, while "abc" is left as it is.
	    if (quote && !cnc.isNumber() && !cnc.isString()  && !cnc.isQuote()) {
			String s = cnc.toString();
			if (mode0)
			    cnc = new Concept("'" + s + "'");
			else
			    cnc = new Concept("\"" + s + "\"");
	    } else if (!quote && (mode0 && cnc.isQuote() || !mode0 && cnc.isString())) {
			String s = cnc.toString();
	    	cnc = new Concept(s.substring(1, s.length() - 1));
		}

	    result.set(cnc);
	    Memory.control(oMem, ass, result);
	}
	cnc = ass.getNext(45);
    }
}
}
