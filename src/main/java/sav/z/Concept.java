/*
 * Turns a textual name into a Trace: a linked list whose head item holds the class level, followed
 * by notation items (marks above 31) that say how to read the data items (marks 0 to 31) after
 * them. construct, equipNumber and equipWord encode the text. normal merges repeated notations and
 * counts the ':' connectors. toString decodes the list back and caches the text in string. Names
 * joined with ':' form class levels; analyse splits them lazily for the get methods, and compareTo
 * orders concepts level by level.
 */
package sav.z;

import java.util.StringTokenizer;

import sav.exception.NonRecognizableConnectException;
import sav.exception.NonRecognizableNameException;
import sav.exception.NonRecognizableNumberException;

/**
 * Marks used throughout: 33 blank, 34 '$', 35 raw character (0x20 | item), 36 quote, 37 number, 38
 * and 39 upper and lower Latin letters, 40 and 41 upper and lower Cyrillic, 42 to 45 one character
 * over one to four items, and above 45 connectors, 56 being ':'.
 */
class Concept
	implements Cloneable {
	
	//identifier, as sequence of identifer items
	Trace identifier;

	//number of class levels of this identifer
	int classLevel;

	//information about class(es)
	Trace classDefn;	//whole old identifer

	//and the last class level
	Trace classMean;	//connected 2 parts
	/**
	 * Filled by analyse: className is the part before the first ':', and classValue starts at that
	 * ':' item and runs to the end.
	 */
	Trace className;	//class name (designation)
	Trace classValue;	//class value (denotation)

	//string for trace
	String string;

	//NUMBER presentation
	int integer = -1;	//-1 while not a known number
	/**
	 * Fraction digits with trailing zeros removed, set together with integer; empty when there is
	 * none.
	 */
	String fraction;

	//zero constant
	Concept() {
		// Empty concept: a head item with nothing after it, which isNone reports.
		identifier = new Trace(0);
	}

	//attributing new trace identifier
	Concept(Trace cma) {
		// Cloning keeps the caller's trace unchanged while normal rewrites the copy;
		// countClassLevel then reads the level normal stored in the head.
		this.identifier = (Trace)cma.clone();
		normal(identifier);
		this.classLevel = countClassLevel(identifier);
	}
	
	Concept(Trace cma, boolean sametrace) {
		// With sametrace the given trace is adopted and normalised in place, so the caller's list
		// changes too.
		if (sametrace)
			this.identifier = cma; else
			this.identifier = (Trace)cma.clone();
		normal(identifier);
		this.classLevel = countClassLevel(identifier);
	}
	
	Concept(String cnc) {
		construct(cnc);
	}
	
	void construct(String cnc) {
		// Null or empty text gives the empty concept rather than an exception.
		if (cnc == null || cnc.equals("")) {
			identifier = new Trace(0);
			return;
		}
		int length = cnc.length();
		if (length > PN.MAX_NAME_LENGTH) {
			throw new NonRecognizableNameException
				("Name length > PN.MAX_NAME_LENGTH(252)");
		}
		boolean number = false;
		char ch = cnc.charAt(0);
		// '$' followed by a digit, or '#' with anything after it, is read as a number; '$abc' and
		// a lone '#' go to equipWord.
		if (ch == '$' && length > 1) {
			ch = cnc.charAt(1);
			if (ch >= '0' && ch <= '9')
				number = true;
		} else if (ch == '#' && length > 1)
			number = true;
		if (number)
			equipNumber(cnc);
		else
			equipWord(cnc);
		return;
	}

	Concept(int tid) {
		this(tid, "");
	}

	Concept(int tid, String tfraction) {
		equipNumber(tid, tfraction);
		return;
	}

	Concept(String name, boolean number) {
		construct(name, number);
	}

	/**
	 * Here the caller chooses number or word, and name must not be null.
	 */
	void construct(String name, boolean number) {
		if (name.length() > PN.MAX_NAME_LENGTH) {
			throw new NonRecognizableNameException
				("Name length > PN.MAX_NAME_LENGTH(252)");
		}
		if (number)
			equipNumber(name);
		else
			equipWord(name);
		return;
	}

	//create trace and append it
	void equipNumber(String cnc) {
		char ch = 0;
		if (cnc.length() > 0)
			ch = cnc.charAt(0);
		// For '$12' the digits are parsed first; then a new head goes in front and the old head
		// becomes a 34 item, giving head, 34, 37, digits.
		if (ch == '$') {
			equipNumber1(cnc.substring(1));
			Trace cma = new Trace(0);
			cma.next = identifier;
			identifier = cma;
			identifier.next.mark = 34;
		} else if (ch == '#') {
			equipNumber1(cnc.substring(1));
		} else {
			equipNumber1(cnc);
		}
	}

	void equipNumber1(String cnc) {
		int length = cnc.length();
		if (length == 0)
			throw new NonRecognizableNumberException("Missing digits in number");

		// The last '.' starts the fraction; a '.' in the last place, or none at all, leaves the
		// whole text to parseInt.
		int pos = cnc.lastIndexOf('.');
		if (pos == 0)
			throw new NonRecognizableNumberException("Missing digits in number before '.' point");
		int tid = -1;
		String tfraction = "";
		if (pos > 0 && pos < length - 1)
			tfraction = cnc.substring(pos+1); else
			pos = length;
		try {
			// A sign passes parseInt, but a negative value is refused in equipNumber(int, String);
			// an overflow lands in the catch.
			tid = Integer.parseInt(cnc.substring(0,pos));
		} catch (NumberFormatException exc) {
			throw new NonRecognizableNumberException(
				exc.getMessage() + " is not integer (0 ... " + Integer.MAX_VALUE + ")"
				);
		}
		equipNumber(tid, tfraction);
	}

	//create trace and append it
	void equipNumber(int tid, String tfraction) {
		int flength = tfraction.length();
		char array[] = new char[flength];
		tfraction.getChars(0,flength,array,0);
		// Trailing zeros go first, so '2.500' keeps fraction '5' and '2.000' keeps none; more than
		// six remaining digits, or any non-digit, is refused.
		if (flength > 0) {
			while (flength > 0) {
				if (array[flength-1] != '0')
					break;
				flength--;
			}
			if (flength > 0) {
				if (flength > 6)
					throw new NonRecognizableNumberException("Need: 0 <= number <= 2147483647 with possible 6 digits of fraction");
				for (int i=0;i<flength;i++) {
					if (array[i] < '0' || array[i] > '9')
						throw new NonRecognizableNumberException("Need: 0 <= number <= 2147483647 with possible 6 digits of fraction");
				}
				tfraction = new String(array,0,flength);
			} else {
				tfraction = "";
			}
		}
		if (tid > Integer.MAX_VALUE || tid < 0)
			throw new NonRecognizableNumberException("Need: 0 <= number <= 2147483647 with possible 6 digits of fraction");
		integer = tid;
		fraction = tfraction;

		// Layout: head, a 37 item with the integer as 5-bit items after it, then for a fraction a
		// 35 item whose items are digit & 0x1F, read back as 0x20 | item.
		identifier = new Trace(0);
		identifier.next = new Trace(tid,31,5);
		identifier.next.mark = 37;
		if (flength > 0) {
			Trace cma = identifier.getLast();
			//numeric fraction
			cma.next = new Trace(35, array, flength, 31);
		}
		return;
	}

	void equipWord(String cnc) {
		int notation = 0;
		// The raw text is cached as the display string, adjusted for quoted input so that it ends
		// with a closing quote.
		string = cnc;
		char ch = 0;
		int length = cnc.length();
		if (length > 0) ch = cnc.charAt(0);
		if (ch == '\'') {
			if (length == 1) {
				string = "''";
			} else {
				ch = cnc.charAt(length - 1);
				if (ch != '\'') {
					string = cnc + '\'';
				} else {
					// Only the parsed text loses its closing quote; the cached string keeps it.
					cnc = cnc.substring(0,length-1);
				}
			}
			notation = 36;
		} else if (ch == '$') {
			int i;
			// A '$' followed only by ASCII letters, or a lone '$', starts in notation 34;
			// otherwise notation stays 0 and NameTokenizer chooses.
			for (i=1;i<length;i++) {
				ch = cnc.charAt(i);
				if (	ch >=  'A' && ch <= 'Z'
			||	ch >=  'a' && ch <= 'z') {
				} else {
					break;
				}
			}
			if (i == length) {
				notation = 34;
			}
		}
		equipWord(notation, cnc);
		return;
	}

	void equipWord(int notation, String cnc) {
		identifier = new Trace(0);
		Trace cma = identifier;
		NameTokenizer nt = new NameTokenizer(cnc,notation);

		// Each token becomes a notation item from nextType, followed by its data items.
		while (nt.hasMoreElements()) {
			notation = nt.nextType();
			cma.next = new Trace(notation);
			cma = cma.next;
			int pos = nt.tokenBegin;
			switch (notation) {
			default:
				break;
			case 35:
			case 38:
			case 39:
				// j starts above blank, so a leading blank is kept, but any character at or below
				// 0x20 right after one is skipped: 'a   b' stores one blank. Only the low five
				// bits are stored; the notation supplies the rest when decoding.
				int j = 0x0021;
				while (pos < nt.tokenEnd) {
					int i = cnc.charAt(pos++);
					//collapse runs of blanks
					if (j <= 0x0020 && i <= 0x0020)
						continue;
					j = i;
					cma.next = new Trace(i & 0x001F);
					cma = cma.next;
				}
				break;
			case 40:
			case 41:
				int dis;
				// Cyrillic letters are stored as offsets from 0x0410 or 0x0430.
				if (notation == 41) dis = 0x0430; else dis = 0x0410;
				while (pos < nt.tokenEnd) {
					int i = cnc.charAt(pos++) - dis;
					cma.next = new Trace(i);
					cma = cma.next;
				}
				break;
			case 42:
			case 43:
			case 44:
			case 45:
				// Cases fall through: 45 stores items from bits 15, 10, 5 and 0; 44 from 10, 5 and
				// 0; 43 from 5 and 0; 42 only the low five bits added after the switch.
				while (pos < nt.tokenEnd) {
					int i = cnc.charAt(pos++);
					switch (notation) {
					case 45:
						cma.next = new Trace(i >> 15 & 0x001F);
						cma = cma.next;
					case 44:
						cma.next = new Trace(i >> 10 & 0x001F);
						cma = cma.next;
					case 43:
						cma.next = new Trace(i >>  5 & 0x001F);
						cma = cma.next;
						break;
					default:
						break;
					}
					cma.next = new Trace(i & 0x001F);
					cma = cma.next;
				}
				break;
			}
		}
	}

	public String toString() {
		// Decoding runs once; equipWord and the joining constructor may already have set string.
		if (string == null)
			string = toString(identifier);
		return string;
	}

	static String toString(Trace cma) {
		String name = null;
		if (cma.next == null) return "";
		int length = 0;
		Trace step;
		// The first pass only sizes the buffer: room for a whole number per 37, one char per other
		// item, and one more for the closing mark of a quote or raw notation.
		for (step=cma.next;step!=null;step=step.next) {
			if (step.mark == 37) {
				while (step.next != null && step.next.mark <= 31) {
					step = step.next;
				}
				length += PN.MAX_NUMBER_LENGTH + 1; //digits and '.'
			} else {
				length++;
				if (step.mark == 36 || step.mark == 35)
					length++;
			}
		}
		char array[] = new char[length];
		// w4 is the notation in force; it starts at 39 and every connector resets it, so data
		// items right after a connector decode as lowercase letters.
		int pos = 0,w4 = 39;
		boolean sQuote = false,qQuote = false;
		for (step=cma.next;step!=null;step=step.next) {
			if (step.mark > 31) {
				// A connector closes any open quote, then writes ':' for 56; other connectors
				// write nothing.
				if (step.mark > 45) {
					if (sQuote) {
						array[pos++] = '"'; sQuote = false;
					} else if (qQuote) {
						array[pos++] = '\''; qQuote = false;
					}
					if (step.mark == 56)
						array[pos++] = ':';
					w4 = 39;
				} else {
					if (step.mark == 33) {
						array[pos++] = ' ';
					} else if (step.mark == 36) {
						array[pos++] = '\'';
						qQuote = true;
					} else if (step.mark == 37) {
						// '#' is written only after a blank, so a number at the start prints as
						// bare digits.
						if (pos > 0 && array[pos-1] == ' ')
							array[pos++] = '#';
					} else if (step.mark == 34) {
						array[pos++] = '$';
					}
					w4 = step.mark;
				}
			} else {
				switch (w4) {
				default: break;
				case 35:
					array[pos] = (char)(0x0020 | step.mark);
					// In raw text a double quote toggles sQuote unless a single quote is open, and
					// a single quote opens qQuote; whichever is still open gets closed at the end.
					if (array[pos] == '"' && !qQuote) sQuote = !sQuote;
					if (array[pos++] == '\'' && !sQuote) qQuote =true;
					break;
				// Items 37, 12, 35, 21 decode as '12', then '.' because a 35 follows, then 0x20 |
				// 21 = '5', giving '12.5'.
				case 37: {
					//integer part, 5 bits per item
					int number = step.mark;
					while (step.next != null && step.next.mark <= 31) {
						step = step.next;
						number <<= 5;
						number |= step.mark;
					}
					String s = Integer.toString(number);
					int i = s.length();
					s.getChars(0,i,array,pos);
					pos += i;
					if (step.next != null && step.next.mark == 35)
						array[pos++] = '.';
					break;
				}
				case 38:
					array[pos++] = (char)(0x0040 | step.mark);
					break;
				case 39:
					array[pos++] = (char)(0x0060 | step.mark);
					break;
				case 40:
					array[pos++] = (char)(0x0410 + step.mark);
					break;
				case 41:
					array[pos++] = (char)(0x0430 + step.mark);
					break;
				case 42:
					// The buffer starts zeroed, so OR-ing in the item yields the character.
					array[pos] |= (char)(step.mark);
					pos++;
					break;
				// Cases fall through, consuming one item per 5-bit group and advancing step, so
				// the outer loop resumes after the character.
				case 45:
					array[pos] |= (char)(step.mark << 15);
					step = step.next;
				case 44:
					array[pos] |= (char)(step.mark << 10);
					step = step.next;
				case 43:
					array[pos] |= (char)(step.mark << 5);
					step = step.next;
					array[pos] |= (char)(step.mark);
					pos++;
					break;
				}
			}
		}
		if (sQuote) {
			array[pos++] = '"';
		} else if (qQuote) {
			array[pos++] = '\'';
		}
		name = String.valueOf(array,0,pos);
		return name;
	}

	/**
	 * Normalises first, so the head mark holds the number of ':' connectors.
	 */
	static int countClassLevel(Trace cma) {
		normal(cma);
		return cma.mark;
	}

	static void normal(Trace cma) {
		// A non-negative head mark means the trace is already normal, so the walk runs at most
		// once per trace.
		if (cma.mark >= 0) return;
		int level = 0;
		int c = -1;
		Trace prev = cma;
		Trace step = prev.next;
		while (step != null) {
			// A notation equal to the one in force is unlinked, so 39 a 39 b becomes 39 a b; data
			// items never match because c is above 31 or -1.
			if (step.mark == c) {
				prev.next = step.next;
				step = prev.next;
			} else {
				prev = step;
				if (step.mark > 31) {
					if (step.mark <= 45) {
						// A zero item is dropped only when another digit item follows it, so 37 0
						// 0 5 becomes 37 5 but a lone 0 stays.
						c = step.mark;
						// Footing items 0 that the base keeps before a number's digits are dropped.
						while (c == 37 && step.next != null && step.next.mark == 0 &&
							step.next.next != null && step.next.next.mark <= 31)
							step.next = step.next.next;
					} else {
						if (step.mark == 56)
							level++;
						if (step.next == null) break;
						// A notation after a connector is kept even when it repeats the one
						// before, because c is cleared.
						if (step.next.mark > 31) {
							c = -1;
						} else {
							//letters after a connector get an explicit notation
							c = 39;
							step = step.next;
							prev.next = new Trace(c);
							prev = prev.next;
							prev.next = step;
						}
					}
				}
				step = prev.next;
			}
		}
		cma.mark = level;
		return;
	}

	boolean equals(Concept cnc) {
		return identifier.equals(cnc.identifier);
	}

	//integer number
	int toInteger() {
		// The cached integer is reused; a non-number returns -1 and leaves integer at -1, so a
		// later call scans again.
		if (integer >= 0) return integer;
		int i = -1;
		fraction = "";
		Trace cma = identifier.next;
		if (cma == null || cma.mark != 37) return i;
		integer = cma.toInteger(31,5);
		//seek spacing
		for (cma=cma.next;cma!=null&&cma.mark!=35;cma=cma.next);
		// Without a 35 item after the integer there is no fraction, and fraction stays empty.
		if (cma == null) return integer;
		//numeric fraction
		StringBuffer buffer = new StringBuffer();
		for (cma=cma.next;cma!=null&&cma.mark<=31;cma=cma.next) {
			buffer.append((char)(0x20 | cma.mark));
		}
		fraction = buffer.toString();
		return integer;
	}

	String toFraction() {
		toInteger();
		return fraction;
	}

	boolean isNumber() {
		// A number written with '$' starts with a 34 item, so it counts as specific and not as a
		// number here.
		if (identifier.next != null && identifier.next.mark == 37)
			return true;
		return false;
	}

	boolean isString() {
		// True for a '$' start, or for raw text whose first character is a double quote, stored as
		// 2.
		if (identifier.next != null && identifier.next.mark == 34 ||
			(identifier.next != null && identifier.next.mark == 35 &&
			 identifier.next.next != null && identifier.next.next.mark == ('"' & 0x1F)))
			return true;
		return false;
	}

	boolean isQuote(){
		if (identifier.next != null && identifier.next.mark == 36)
			return true;
		return false;
	}

	boolean isSpecific() {
		if (identifier.next != null && identifier.next.mark == 34)
			return true;
		return false;
	}

	boolean isNone() {
		if (identifier.next == null)
			return true;
		return false;
	}

	boolean isDesignation() {
		// First marks up to 37 (blank, '$', raw, quote, number) are designations; letters, split
		// characters and connectors are not, and the empty concept counts as a denotation.
		if (identifier.next != null && identifier.next.mark <= 37)
			return true;
		return false;
	}

	boolean isDenotation() {
		return !isDesignation();
	}

	Concept getName() {
		// At level 0 there are no classes: getName and getValue give the concept itself, and
		// getNMean and getVDefn give null. Otherwise analyse runs once and its part is wrapped in
		// a new normalised Concept.
		if (classLevel == 0)
			return this;
		if (className == null)
			analyse();
		return new Concept(className);
	}

	Concept getNMean() {
		if (classLevel == 0)
			return null;
		if (classValue == null)
			analyse();
		return new Concept(classValue);
	}

	Concept getValue() {
		if (classLevel == 0)
			return this;
		if (classMean == null)
			analyse();
		return new Concept(classMean);
	}

	Concept getVDefn() {
		if (classLevel == 0)
			return null;
		if (classDefn == null)
			analyse();
		return new Concept(classDefn);
	}

	void analyse() {
		//analyse this as classes
		int count = 0;
		if (classLevel == 0) {
			classMean =
				className = identifier;
			return;
		}
		Trace cma = identifier; //previous
		//connect - class(:)
		//seek insertion point
		Trace nit = null;
		// cma trails one item behind, so cutting cma.next detaches the list at a connector; the
		// link is restored before the walk goes on.
		while (cma.next != null) {
			if (cma.next.mark == 56) {
				if (++count == 1) {
					nit = cma.next;
					cma.next = null;
					//first class name
					className = new Trace(0);
					className.insert(identifier);
					//first class value
					classValue =
						new Trace();
					classValue.insert(nit);
					cma.next = nit;
				}
				// Stops with cma just before the ':' of the last level.
				if (count == classLevel) break;
			}
			cma = cma.next; //not class
		}
		//cma = connect class
		nit = cma.next;
		cma.next = null;
		// For 'a:b:c' (level 2), classDefn holds a:b with level 1, and classMean links straight to
		// the items after the last ':' (here c), sharing them with identifier.
		classDefn =
			new Trace(identifier.mark - 1);
		classDefn.insert(identifier);
		cma.next = nit;
		cma = cma.next;
		classMean = new Trace(0);
		classMean.next = cma.next;
	}

	Concept(Concept c1, int n, Concept c2) {
		construct(c1 ,n, c2);
	}
	
	void construct(Concept c1, int n, Concept c2){
		String str;
		// Only ':' (56) adds a class level; a blank join uses the 33 notation and keeps the summed
		// level.
		if (n == 56) {
			str = ":";
		} else if (n == 33) {
			str = " ";
		} else
			throw new NonRecognizableConnectException();
		// Text is joined only when both sides have it cached; otherwise toString rebuilds it
		// later.
		if (c1.string != null && c2.string != null)
			string = c1.string + str + c2.string;
		// The head starts with the summed levels; insert gives back the last item appended, after
		// which the connector goes.
		Trace cma = new Trace(c1.identifier.mark + c2.identifier.mark);
		//connect - class(:)
		Trace c = cma.insert(c1.identifier);
		c.next = new Trace(n);
		c = c.next;
		c.insert(c2.identifier);
		classLevel =
			c1.classLevel + c2.classLevel;
		identifier = cma;
		if (n != 56) return;
		identifier.mark ++;
		classLevel ++;
		if (identifier.mark == 0) {
			className = identifier;
			classValue = c2.identifier;
		}
		// When the right side is plain, its identifier serves directly as meaning and the left
		// side as definition, so getValue and getVDefn skip analyse.
		if (c2.identifier.mark == 0) {
			classMean = c2.identifier;
			classDefn = c1.identifier;
		}
		return;
	}

	//comlicated construction
	Concept(String cnc, char separator) {
		String s = new String(new char[] {separator});
		int n;
		if (separator == ' ') n = 33;
		else if (separator == ':') n = 56;
		else throw new NonRecognizableNameException();
		// Tokens join left to right, so 'a:b:c' becomes (a:b):c with level 2; StringTokenizer
		// skips empty tokens, so 'a::b' equals 'a:b'.
		StringTokenizer st = new StringTokenizer(cnc,s);
		Concept cnc1;
		boolean start = true;
		while (st.hasMoreTokens()){
			s = st.nextToken();
			if (start) {
				construct(s);
				start = false;
				continue;
			}
			cnc1 = new Concept(s);
			construct(this,n,cnc1);
		}
		// An empty string, or one of separators only, gives the empty concept.
		if (start) construct("");
	}

	int getNotation() {
		return getNotation(0);
	}

	/**
	 * Returns the notation in force at the item numbered pos, counting from 0 after the head;
	 * gives -1 past the end or before any notation.
	 */
	int getNotation(int pos) {
		int not = -1;
		int i = 0;
		for (Trace cma=identifier.next;cma!=null;cma=cma.next) {
			if (cma.mark > 31)
				not = cma.mark;
			if (i++ == pos)
				return not;
		}
		return -1;
	}

	char getFirstChar() {
		// Uses the cached text when present; otherwise only the first character is decoded.
		if (string != null)
			return string.charAt(0);
		return firstChar(identifier);
	}

	static char firstChar(Trace cna) {
		Trace cma = cna.next;
		if (cma == null) return 0;
		int i = cma.mark;
		// Marks that print as a fixed symbol answer at once.
		if (i == 34)
			return '$';
		else if (i == 36)
			return '\'';
		else if (i == 37)
			return '#';
		else if (i == 56)
			return ':';
		// Decodes only the first notation and the items of its first character.
		cna = new Trace(0);
		cna.next = new Trace(cma.mark);
		cma = cma.next;
		Trace end = cna.next.next = new Trace(cma.mark);
		// Notations 43, 44 and 45 take one, two and three more items for the character.
		for (int k = 42; k < i && i <= 45; k++) {
			cma = cma.next;
			end = end.next = new Trace(cma.mark);
		}
		String s = toString(cna);
		return s.charAt(0);
	}

	/**
	 * Canonical text of a number, or null when the text is not a number or fails number parsing; a
	 * name that is too long still throws.
	 */
	static String numberString(String cnc, boolean number) {
		try {
			Concept cnc1 = new Concept(cnc,number);
			if (!cnc1.isNumber())
				return null;
			return cnc1.toString();
		}
		catch(NonRecognizableNumberException exc) {
			return null;
		}
	}

	static String numberString(String cnc) {
		// Number errors are not caught here, so '#x' throws instead of giving null, and '$12'
		// gives null because its first item is 34.
		Concept cnc1 = new Concept(cnc);
		if (cnc1.isNumber())
			return cnc1.toString();
		return null;
	}

	static boolean isNumber(String cnc) {
		String s = numberString(cnc);
		if (s != null) return true;
		return false;
	}

	static boolean isSpecific(String cnc) {
		int length = cnc.length();
		if (length == 0) return false;
		char ch = cnc.charAt(0);
		// True only for '$' followed by one or more ASCII letters; a lone '$' is not specific
		// here.
		if (ch == '$' && length != 1) {
			ch = cnc.charAt(1);
			int i;
			for (i=1;i<length;i++) {
				ch = cnc.charAt(i);
				if (	ch >=  'A' && ch <= 'Z'
					||	ch >=  'a' && ch <= 'z') {
				} else {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	String toIdString() {
		StringBuffer sb = new StringBuffer();
		// Marks of every item after the head, joined by ':', e.g. items 37, 12, 35 give
		// '37:12:35'.
		for (Trace cma=identifier.next;cma!=null;cma=cma.next) {
			sb.append(cma.mark);
			if (cma.next != null)
				sb.append(":");
		}
		return sb.toString();
	}

	int compareTo(Concept cnc) {
		Concept cnc1 = this;
		Concept cnc2 = cnc;
		int n = 0;
		// Compares class names level by level, descending through getNMean; once both sides are
		// plain, compareTo1 decides. When names match and one side runs out of levels first, that
		// side ranks lower.
		while (cnc1 != null) {
			if (cnc2 == null)
				return 1;
			int level1 = cnc1.classLevel();
			int level2 = cnc2.classLevel();
			if (level1 == 0 && level2 == 0)
				return compareTo1(cnc);
			Concept name1 = cnc1.getName();
			Concept name2 = cnc2.getName();
			n = name1.compareTo1(name2);
			if (n != 0) {
				return n;
			}
			cnc1 = cnc1.getNMean();
			cnc2 = cnc2.getNMean();
		}
		return -1;
	}

	int classLevel() {
		return countClassLevel(identifier);
	}

	int compareTo1(Concept cnc) {
		Trace cma1 = identifier;
		Trace cma2 = cnc.identifier;
		// When either side holds a number item, the parts seek1 and copy take from before it are
		// compared first; if they tie and only one side has a number, that side ranks higher.
		Trace number1 = cma1.seek1(37);
		Trace number2 = cma2.seek1(37);
		int i = 0;
		if (number1 != null || number2 != null) {
			if (number1 != null)
				cma1 = cma1.copy(number1);
			if (number2 != null)
				cma2 = cma2.copy(number2);
			i = cma1.compareTo(cma2);
			//which one without number is less
			if (i != 0 || number1 == number2) {
				return i;
			} else if (number1 != null && number2 == null) {
				return 1;
			} else if (number1 == null && number2 != null) {
				return -1;
			} else {
				// Both sides carry numbers and tie before them, so the comparison continues from
				// the number items.
				cma1 = number1; cma2 = number2;
			}
		}
		int count1 = cma1.getFirstPart(35).count();
		int count2 = cma2.getFirstPart(35).count();
		// Between numbers a shorter integer part (the items before the fraction's 35) ranks lower
		// before any item-by-item comparison; anything else compares item by item, in the
		// dictionary order the base keeps.
		if (count1 == count2 || cma1.next == null || cma2.next == null ||
			cma1.next.mark != 37 || cma2.next.mark != 37)
			i = cma1.compareTo(cma2);
		else if (count1 < count2)
			i = -1;
		else
			i = 1;
		if (i != 0 || number1 == number2) {
			return i;
		} else if (number1 != null && number2 == null) {
			return 1;
		} else if (number1 == null && number2 != null) {
			return -1;
		} else {
			cma1 = number1; cma2 = number2;
		}

		return cma1.compareTo(cma2);
	}

	//starts with the PObject mark and a space
	boolean isPObject() {
		// Fills the text cache before testing its prefix.
		if (string == null)
			toString();
		return string.startsWith
			(PObject.MARK + " ");
	}
	
}
