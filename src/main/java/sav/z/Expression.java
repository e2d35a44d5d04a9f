/*
 * Builds and runs one node of an expression tree over a statement's text. The constructor taking a
 * Statement reads one token at stm.pos through equip, which sets index (from KEYS, or 0, 2 or 5
 * for specifics, numbers and words) and advances stm.pos; the other constructors and add/insert
 * join children under a Copula into list. construe must run before execute: it checks and reshapes
 * the tree by index and feature bits, resolves $-specifics against stm.ss.spec, fills cnc, sname,
 * pe and stm.proc, removes empty (-10) children and collapses one-child nodes. execute then walks
 * the tree against stm.ss.db, leaving each node's result in ass. Feature bit 0x80 picks the
 * insert/describe paths over select/request, and yields/yields1 report empty results unless
 * feature is exactly 128.
 */
package sav.z;

import java.io.File;
import java.io.IOException;

import sav.exception.NonRecognizableNumberException;
import sav.outfit.DataList;
import sav.outfit.Fielder;
import sav.outfit.Lexis;
import sav.outfit.Long1;

class Expression
implements Lexis
{
	/**
	 * Source statement: it supplies the text, the shared cursor pos that equip advances, the
	 * enclosing copula and the session ss holding db, spec and the variable table.
	 */
	Statement
		stm;
	DataBase
		db;

	/**
	 * Kind of the node. -10 is an empty expression; negative values come from specific types found
	 * in construeSpecific (for example -3 var, -4 procedure, -5 function, -1 base, -2 file);
	 * positive values are KEYS positions and the copula indexes that construe1 and execute1 switch
	 * on.
	 */
	int
		index,
		begin,
		end;

	Copula
		copula;
	/**
	 * Child expressions. add() tags each child after the first with its copula character, and
	 * executeLeftSlash reads that tag back with getType().
	 */
	DataList
		list = new DataList();
	String
		type;
	Expression
		eContext;
	/**
	 * Bit flags handed down by construe. Bit 0x80 selects insert/describe over select/request,
	 * 0x40 and 4 are tested by construeSpecific, 2 and 1 make executeColon stop at an empty item
	 * or an ellipsis, and the exact value 128 silences yields/yields1 and permits procedures.
	 */
	int
		feature;
	/**
	 * Result of the last execute; parents take it from a child and set the child's field back to
	 * null.
	 */
	Association
		ass;
	/**
	 * Concept built by construe for leaves and for spaces whose parts all have one; the virtual,
	 * range and value-selection paths test it for null.
	 */
	Concept
		cnc;
	String
		string,
		text,
		sname;
	/**
	 * When virtual is true, executeVirtualObject builds a leaf's result in memory without touching
	 * db, and several execute methods skip derive. derive sets derived.
	 */
	boolean
		virtual = true,
		derived;
	/**
	 * Set only for a file specification, to the File named in construeSpecific.
	 */
	Object
		value; 
	PointExpression 
		pe;
	

	/**
	 * Copies the parse fields of e into this node, so construe1 can replace a one-child node by
	 * its child. ass is copied too, but sname, pe, value, virtual, derived and db are not.
	 */
	void affect( Expression e )
	{
	stm = e.stm;
	index = e.index;
	text = e.text;
	begin = e.begin;
	end = e.end;
	copula = e.copula;
	list = e.list;
	type = e.type;
	eContext = e.eContext;
	feature = e.feature;
	ass = e.ass;
	cnc = e.cnc;
	string = e.string;
	}

	Expression()
	{
	}


	/**
	 * Reads one token from stm.pos. Any failure is reported as an Error at begin, then rethrown as
	 * a ZException so the caller stops parsing.
	 */
	Expression( Statement stm ) throws ZException
	{
	this.stm = stm;
	text = stm.text;

	try{
		equip();
	}catch( Exception exc ){
		exc.printStackTrace();
		new Error( exc, stm, begin );
		throw new ZException( exc.toString() );
	}
	}


	/**
	 * Scans one token starting at stm.pos and classifies it. Numbers, specifics, strings, quotes
	 * and words end in compose(), which sets index and moves stm.pos past the token. A copula
	 * symbol leaves the expression empty (index -10, end == begin) for the caller to consume.
	 */
	void equip()
	{
	char c, c1 = 0;
	int end0, i, length = stm.end;

	// The Fielder covers stm.text from the current cursor up to stm.end; passSpace returns the
	// first non-blank position.
	Fielder fielder = new Fielder( stm.text, stm.pos, length );

	begin = fielder.passSpace();
	end = begin;
	stm.pos = begin;
	// Default kind: if no branch below composes a token, the expression stays empty.
	index = -10;

	if( begin == length )
		return;

	c = text.charAt( begin );
	
	// With an '=' when the enclosing copula index is between 10 and 23 and Fielder reports nl >=
	// 0, the expression is left empty at fielder.nl instead of at the '='.
	if( c == '=' && fielder.nl >= 0 && stm.copula != null && stm.copula.index >= 10 && stm.copula.index <= 23 ){
		begin = fielder.nl;
		end = begin;
		stm.pos = begin;
		return;
		}

	// '#' and '$' are first tried as numbers; when recognizeNumber gives 5, the character falls
	// through to symbol handling below.
	if( c == '#' || c == '$' ){
		i = recognizeNumber( end, length );
		if( i == 2 ){
			compose( 2, c );
			return;
			}
		}
	else if( c >= '0' && c <= '9' && (stm.copula == null || stm.copula.index != 6) ){
		i = recognizeNumber( end, length );
		if( i == 2 ){
			compose( 2, (char) 0 );
			return;
			}
		}

	if( c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' )
		i = 5;
	else{
		// The symbol index is the character's position in KEYS, and the same numbers are
		// the copula indexes that construe1 and execute1 switch on. For example ':' gives 15, '/'
		// 16, '\\' 18, '|' 19, '~' 22, '=' 23 and ',' 24. Every blank matches at 6 first, so the
		// later blanks are never returned, and a character not in KEYS is read as a word
		// (5).
		i = KEYS.indexOf( c );
		if( i < 0 )
			i = 5;
		}

	// Copula symbols yield an empty expression here. A repeat of the enclosing copula's own
	// character among indexes 13, 14, 15, 17 and 19 is warned, skipped, and the scan restarts one
	// character on; for example in "a::b" the second ':' is dropped.
	if( i > 6 ){
		if( i == 13 || i == 14 || i == 15 || i == 19 || i == 17 ){
			if( stm.copula != null && stm.copula.look == c ){
				warnErr1( "Redundant or duplicate " + c + " symbol" );
				stm.pos = ++begin;
				equip();
				}
			}
		return;
		}

	// Steps past the first character; every case below measures the token from here.
	end++;

	switch( i ){
		// Specific: the name runs to a quote (which is passed over whole), a control character or
		// a stop character. A blank stops it only right after the first character, so "$var my
		// name" keeps its inner blanks.
		case 0:
			end0 = end;
			while( end < length ){
				c1 = text.charAt( end );

				if( c1 == '"'|| c1 == '\''){
					end = Fielder.passQuote( text, end, c1 );
					if( end < length )
						c1 = text.charAt( end );
					break;
					}

				// The && binds tighter than ||: any control character stops, and a listed
				// character stops unless it is a blank that is not first.
				if( c1 <= 31 || "$*#\"'' [{(]}).^:/ \\|  ~=,;<>".indexOf( c1 ) >= 0 && ( end == end0 || c1 != ' ' ) )
					break;

				end++;
				}
			// Accepts a nonempty name, or an empty one not followed by '*' (a bare "$" at the end
			// of text is kept). A trailing '*' is taken into the token, so "$name*" ends after the
			// star. An empty name followed by '*' breaks out and is read as a word.
			if( end == end0 && c1 != '*' || end > end0 ){
				if( c1 == '*' )
					end++;
				compose( 0, '$' );
				return;
				}
			break;
		case 1:
		case 2:
			compose( i, c );
			return;
		case 3:
		case 4:
			// Quoted token: passQuote returns the position after the closing quote. When it
			// reaches the end and the last character is not the quote, the quote is unclosed; it
			// is warned and skipped, and the scan restarts on the next character, so `"abc` reads
			// on from a.
			end = Fielder.passQuote( text, begin, c );
			if( end == length && text.charAt( end - 1 ) != c ){
				warnErr0( "Unclosed " + c + " left quote" );
				stm.pos = ++begin;
				equip();
				return;
				}
			compose( i, c );
			return;
		case 5:
			break;
		// Only the blank (6) reaches here, and it gives an empty expression.
		default:
			return;
		}

	// word: a point is part of the word, except after an "@po..." space expression
	while( end < length ){
		c1 = text.charAt( end );
		if( c1 == '.' ){
			if( stm.express != null && stm.copula.index == 6 && stm.express.string != null && stm.express.string.startsWith( "@po" ) )
				break;
			}
		else{
			if( c1 <= 31 || KEYS.indexOf( c1 ) >= 0 )
				break;
			}
		end++;
		}
	compose( 5, (char) 0 );
	}


	/**
	 * Decides whether the text from p0 is a number. It returns 2 after setting end past the
	 * digits, or 5 to read it as a word. Digits and at most one '.' are accepted, because ++n
	 * reaches 2 on the second point.
	 */
	int recognizeNumber( int p0, int p1 )
	{
	int  n = 0;
	char c;

	char c0 = text.charAt( p0 );

	// The '#' form ends the number at the first other character, whatever it is.
	if( c0 == '#' )
		p0++;
	else if( c0 == '$' ){
		p0++;
		// A lone "$" at the end of text is not a number.
		if( p0 == p1 )
			return 5;
	}

	int p = p0;
	while( p < p1 ){

		c = text.charAt( p );

		if( c >= '0' && c <= '9' || c == '.' && ++n == 1 ){
			p++;
			continue;
			}
		if( c0 != '#' ){
			if( c0 == '$' ){
				// "$" followed directly by a non-digit, such as "$abc", is not a number.
				if( p <= p0 )
					return 5;
				}
			else{
				// A plain number must be followed, after blanks, by a symbol from KEYS other than
				// ' ', '.' or '*'. For example "12:x" is the number 12, while "12abc" and "1.2.3"
				// are read as words.
				Fielder fielder = new Fielder( text, p, p1 );
				int p2 = fielder.passSpace();
				if( p2 < p1 ){
					c = text.charAt( p2 );
					if( c == '*' || c == '.' || c == ' ' )
						return 5;
					if( KEYS.indexOf( c ) < 0 )
						return 5;
					}
				}
			}
		break;
		}
	end = p;
	return 2;
	}


	/**
	 * Records the token's kind, builds its Copula with the given look character, and moves the
	 * shared cursor stm.pos past the token so the next expression starts there.
	 */
	void compose( int index, char look )
	{
	this.index = index;
	copula = new Copula( stm.text, begin, index, look );	
	stm.pos = end;
	string = text.substring( begin, end );
	}

	/**
	 * Empty-span expression of a given kind at one position; string is "".
	 */
	Expression( Statement stm, int index, int position )
	{
	this.stm = stm;
	text = stm.text;
	begin = position;
	end = position;
	this.index = index;
	string = text.substring( begin, end );
	}



	Expression( Statement stm, int index, int begin, int end )
	{
	this.stm = stm;
	text = stm.text;
	this.begin = begin;
	this.end = end;
	this.index = index;
	string = text.substring( begin, end );
	}


	/**
	 * Starts a compound node from its first operand, taking that operand's begin and the copula's
	 * index.
	 */
	Expression( Statement stm, Copula copula, Expression express )
	{
	this.stm = stm;
	text = stm.text;
	begin = express.begin;

	add( copula, express );
	}


	/**
	 * Appends one more operand under the copula and stretches end and string to cover it. Repeated
	 * calls build a flat list, so "a:b:c" is one colon node with three children.
	 */
	void add( Copula copula, Expression express )
	{
	end = express.end;
	this.copula = copula;
	index = copula.index;
	list.add( copula.look, express );
	string = text.substring( begin, end );
	}


	Expression( Statement stm, Expression express0, Copula copula, Expression express )
	{
	this.stm = stm;
	text = stm.text;

		add( express0, copula, express );
	}


	/**
	 * Two-operand form: the first operand goes in untagged, the second tagged with the copula
	 * character.
	 */
	void add( Expression express0, Copula copula, Expression express )
	{
	begin = express0.begin;
	end = express.end;
	this.copula = copula;
	index = copula.index;
	list.add( express0 );
	list.add( copula.look, express );
	string = text.substring( begin, end );
	}


	/**
	 * Puts express in front of the list and moves begin back to it. The list is positioned on its
	 * first item first, the same pattern subtructionOfClass uses to restore a removed head.
	 */
	void insert( Expression express )
	{
	begin = express.begin;
	list.getFirst();
	list.insert( express );
	string = text.substring( begin, end );
	}

	/**
	 * Runs construe1. A ZException passes through unchanged; any other exception is reported as an
	 * Error at begin and converted, so callers deal with only one exception type.
	 */
	void construe( Expression eContext, int feature ) throws ZException
	{
	try{
		construe1( eContext, feature );
	}catch( ZException exc ){
		throw exc;
	}catch( Exception exc ){
		exc.printStackTrace();
		new Error( exc, stm, begin );
		throw new ZException( exc.toString() );
	}
	}
		

	void construe1( Expression eContext, int feature ) throws IOException
	{
	// Dispatches on index to the construe method of each kind; leaves other than specifics (0) and
	// spaces (6) are construed inside construeSpace or by their parent.
	switch( index ){

		case -10:
			this.eContext = eContext;
			this.feature = feature;
			break;

		case 0:
			construeSpecific( eContext, feature );
			break;

		case 6:
			construeSpace( eContext, feature );
			break;

		case 7:
			construeBracket( eContext, feature );
			break;

		case 8:
			construeBrace( eContext, feature );
			break;

		case 9:
			construeParenthesis( eContext, feature);
			break;

		case 12:
			construeParenthesisTerm( eContext, feature);
			break;

		case 13:
			construePoint( eContext, feature );
			break;

		case 14:
			construeRange( eContext, feature );
			break;

		case 15:
			construeColon( eContext, feature );
			break;

		case 16:
			construeDivide( eContext, feature );
			break;

		case 17:
			construeLeftSlash( eContext, feature );
			break;

		case 18:
		case 19:
			construeRightSlash( eContext, feature );
			break;

		case 20:
			construeDeclaration( eContext, feature );
			break;

		case 21:
			construeExtraction( eContext, feature );
			break;

		case 22:
		case 23:
			// Bit 0x80 turns '=' and '~' into assignment and subtraction; otherwise they compare.
			if( (feature & 0x80) == 0 )
				construeEquality( eContext, feature );
			else
				construeAssignement( eContext, feature );
			break;

		case 24:
			construeComma( eContext, feature );
			break;

		default:
			break;
		}

	// Clean-up after construing. Brackets and braces keep their list as is. Other compound nodes
	// except 9 become empty when all children were removed, or become their only child. For
	// example a colon left with one item after empty items were dropped turns into that item.
	if( index != -4 && index != -5 ){

		if( index == 8 || index == 7 )	// { [
			return;

		if( index > 5 && index != 9 )
			if( list.isEmpty() ){
				index = -10;
				}
			else
			if( list.hasOne() ){
				Expression e = (Expression) list.getFirst();

				affect( e );				
				}
		return;
		}

	// For a resolved procedure (-4) or function (-5), look is switched to '(' first, so this step
	// runs only once for the node.
	if( copula.look != '(' ){
		copula.look = '(';
		if( index == -4 ){
			stm.proc = new ZProcedure( this );
			stm.proc.construe();
			}
		else
			construeFunction( feature );
		}
	}


	/**
	 * Reads "$type name", "$name", a quoted "$'name'" or a bare "$", with an optional trailing '*'
	 * asking for completion. The type word is looked up in Session.hTypes, and the name is matched
	 * in stm.ss.spec, where 58 links a name to its type and 56 a type to its names. Unknown pairs
	 * are saved there at the end. index becomes the specific's kind, or -10 with a warning when it
	 * cannot be resolved.
	 */
	void construeSpecific( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	StringBuffer
		sbName = new StringBuffer();

	String
		sName,
		sType;

	Concept
		cType = null,
		cName = null;

	int
		j, pos, pos1, namePos,
		begin1 = begin + 1;

	// Nothing after '$' defaults the type word to "func"; a quote right after '$' gives no type
	// word, and the whole rest is the name.
	if( begin1 == end ){
		sType = "func";
		pos = begin1;
		}

	else if( text.charAt( begin1 ) != '"' && text.charAt( begin1 ) != '\'' ){

		pos = begin1;
		while( pos < end ){

		char c = text.charAt( pos );

			if( c == '"' || c == '\'' || c == ' ' || c == '*' )
				break;
			pos++;
			}
		sType = text.substring( begin1, pos );
		}
	else{
		sType = "";
		pos = begin1;
		}

	Integer iType = (Integer) Session.hTypes.get( sType );
	// A recognized type word sets index (a negative kind) and the name starts after the blanks
	// that follow it; otherwise the type word was part of the name.
	if( iType != null ){
		index = iType.intValue();
		while( pos < end ){
			if( text.charAt( pos ) != ' ' )
				break;
			pos++;
			}
		namePos = pos;
		}
	else
		namePos = begin1;

	// a trailing '*' asks for the name to be completed
	if( text.charAt( end - 1 ) == '*' ){
		pos1 = end - 1;
		j = 1;
		}
	else{
		pos1 = end;
		j = 0;
		}

	// pos1 excludes the trailing '*' and a closing quote, so neither lands in the name.
	if( pos1 > begin1 && (text.charAt( pos1 - 1 ) == '"' || text.charAt( pos1 - 1 ) == '\'') )
		pos1--;

	// Copies the name and collapses runs of blanks into one. Once a quote is met, everything up to
	// pos1 is copied verbatim. For example with type var, "$var my   name" gives sName "my name".
	for( pos = namePos; pos < pos1; pos++ ){
	
	char c1  = text.charAt( pos );
		if( c1 == '"' || c1 == '\'' || c1 == ' ' ){
			if( c1 == ' ' ){
				pos++;
				while( pos < pos1 ){
					c1 = text.charAt( pos );
					if( c1 != ' ' )
						break;
					pos++;
					}
				if( pos == pos1 )
					break;
				}
			if( sbName.length() != 0 )
				sbName.append( (char) 32 );
			if( c1 == '"' || c1 == '\'' ){
				pos++;
				while( pos < pos1 ){
					sbName.append( text.charAt( pos ) );
					pos++;
					}
				break;
				}
			sbName.append( text.charAt( pos ) );
			}
		else{
			sbName.append( c1 );
			}
		}

	sName = sbName.toString();

	// A known type (negative index) gives the type concept and the type's name from Session.types.
	if( index < 0 ){
		cType = new Concept( -index );
		type = Session.types[ -index ];
		}

	cName = new Concept( sName );
	sname = sName;

	Concept	 
		cName0 = null,
		cType0 = null;

	try{
	// Completion lookup. Without a type, see(cName) over the names under 58 takes the first match
	// and its type. With a type, only that type's names under 56 are searched. Several matches are
	// warned as ambiguous, and the first match is kept.
	if( j != 0 ){
		if( cType == null ){
			stm.ss.spec.con( 58 );
			stm.ss.spec.see( cName );
			cName0 = stm.ss.spec.getFirst( 45 );
			if( cName0 != null ){
				if( stm.ss.spec.getNext( 45 ) != null ){
					warnErr( "Ambiguous specific string " + sName + "*", namePos );
					sname = cName0.toString();
					}
				stm.ss.spec.con( cName0 ).con( 58 );
				cType0 = stm.ss.spec.getFirst( 45 );
				if( stm.ss.spec.getNext( 45 ) != null ){
					warnErr( "Ambiguous specific type", begin + 1 );
					type = Session.types[ cType0.toInteger() ];
					}
				}
			}
		else{
			stm.ss.spec.con( 56 ).con( cType );
			if( stm.ss.spec.hasConnect( 56 ) ){
				cType0 = cType;
				stm.ss.spec.con( 56 );
				stm.ss.spec.see( cName );
				cName0 = stm.ss.spec.getFirst( 45 );
				if( cName0 != null ){
					if( stm.ss.spec.getNext( 45 ) != null ){
						warnErr( "Ambiguous specific string " + sName + "*", namePos );
						sname = cName0.toString();
						}
					}
				}
			}
		stm.ss.spec.regain();
		}
	else{
		// Exact lookup: without a type, the name must already be linked under 58, and its first
		// type is taken; with a type, the name must be among that type's names under 56.
		if( cType == null ){
			stm.ss.spec.con( 58 ).con( cName );
			if( stm.ss.spec.hasConnect( 58 ) ){
				cName0 = cName;
				stm.ss.spec.con( 58 );
				cType0 = stm.ss.spec.getFirst( 45 );
				if( stm.ss.spec.getNext( 45 ) != null ){
					warnErr( "Ambiguous specific type", begin + 1 );
					type = Session.types[ cType0.toInteger() ];
					}
				}
			}
		else{
			stm.ss.spec.con( 56 ).con( cType );
			if( stm.ss.spec.hasConnect( 56 ) ){
				cType0 = cType;
				stm.ss.spec.con( 56 );
				cName0 = stm.ss.spec.get( cName );
				}
			}
		stm.ss.spec.regain();
		}

	// A completion that matched nothing is an error; an exact name not found is kept as new and is
	// saved at the end of this method.
	if( cName0 == null ){
		if( j != 0 ){
			warnErr( "Unrecognized specific string " + sName + "*", namePos );
			index = -10;
			return;
			}
		}
	else
	if( j != 0 ){
		cName = cName0;
		sName = cName0.toString();
		sname = sName;
		}
	// A name with no known type defaults to a variable: index -3 and type "var".
	if( cType0 == null ){
		if( cType == null ){
			index = -3;
			cType = new Concept( -index );
			type = "var";
			}
		}
	else
	if( cType == null ){
		index = -cType0.toInteger();
		cType = cType0;
		}

	// Post-checks by kind. -6 becomes a word whose concept keeps the leading '$'. Functions and
	// procedures must already exist, and a procedure is allowed only when feature is exactly 128.
	// A file needs feature bit 8 and a nonblank name.
	switch( index ){
		case -6:
			index = 5;
			cnc = new Concept( "$" + sName );
			return;
		case -5:
			if( cName0 == null ){
				warnErr( "Unrecognized function string", namePos );
				index = -10;
				}
			return;
		case -4:
			if( feature != 128 ){
				warnErr0( "Unexpected procedure" );
				index = -10;
				return;
				}
			if( cName0 == null ){
				warnErr( "Unrecognized procedure string", namePos );
				index = -10;
				}
			return;
		case -2:		// file
			if( (feature & 8) == 0 ){
				warnErr0( "Unexpected file specification" );
				index = -10;
				return;
				}
			sName = sName.trim();
			if( sName.equals( "" ) ){
				warnErr0( "Indefined file string" );
				index = -10;
				return;
				}
			value = new File( sName );
			break;
		case -1:
			// A base is allowed only when feature holds no bits but 0x80 and 4. From
			// construeDeclaration that happens only when the incoming feature is 128: it gives
			// 0x84 for '=' and 4 for '~', while any other input adds 0x40 and is refused.
			if( (feature & ~0x84) != 0 ){
				warnErr0( "Unexpected base specification" );
				index = -10;
				return;
				}
			sName = sName.trim();
			// A base name without an extension gets ".ass", so "sales" becomes "sales.ass" and
			// "x.db" is kept.
			if( sName.length() != 0 && sName.indexOf( '.' ) < 0 )
				sName += ".ass";
			stm.sNewBase = sName;
			stm.ss.spec.con( 56 ).con( cType );
			stm.ss.spec.con( 56 ).con( cName );

			// At feature 128, scriptModify follows whether the base already carries connection 57.
			// Otherwise bit 4 clears 57 and turns scriptModify on, and its absence sets 57 and
			// turns it off.
			if( feature == 128 ){
				if( stm.ss.spec.hasConnect( 57 ) )
					stm.ss.scriptModify = false;
				else
					stm.ss.scriptModify = true;
				}
			else{
				if( (feature & 4) != 0 ){
					stm.ss.spec.clearConnect( 57 );
					stm.ss.scriptModify = true;
					}
				else{
					stm.ss.spec.setConnect( 57 , new Concept() );
					stm.ss.scriptModify = false;
					}
				}
			stm.ss.spec.regain();
			break;
		}

	// A pair found in spec needs no saving; otherwise name→type is stored under 58 and type→name
	// under 56, so later statements resolve the name exactly.
	if( cName0 != null && cType0 != null )
		return;
		
	stm.ss.spec.con( 58 ).con( cName );								// Save Name
	stm.ss.spec.setConnect( 58, cType );
	stm.ss.spec.regain();
	stm.ss.spec.con( 56 ).con( cType );								// Save Type
	stm.ss.spec.setConnect( 56, cName );
	stm.ss.spec.regain();

	}catch( IOException exc ){
		exc.printStackTrace();
		}
	}


	/**
	 * Construes each part of a blank-separated name as a leaf. It drops parts that come out empty
	 * and the parts beyond PN.MAX_NAME_LENGTH characters in total. If every remaining part has a
	 * concept, it joins them into one concept.
	 */
	void construeSpace( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	Expression e;

	int type = 0, length, totalLength = 0;

	for( e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() ){

		length = e.end - e.begin;
		totalLength += length;
		if( totalLength > PN.MAX_NAME_LENGTH ){
			e.warnErr0( "Name length > PN.MAX_NAME_LENGTH(252)" );
			break;
		}

		e.eContext = eContext;
		e.feature = feature;

		// An ellipsis part has no construe step and does not change the ordering state below.
		if( e.index == 1 )
			continue;

		String sExpr = "word";

		switch( e.index ){

			case 2:
				e.construeNumber();
				sExpr = "number";
				break;
			case 3:
				e.construeString();
				sExpr = "string";
				break;
			case 4:
				e.construeQuote();
				sExpr = "quote";
				break;
			case 5:
				e.construeWord();
			default:
				break;
			}

		if( e.index == -10 ){
			list.remove();
			continue;
			}

		// After a '*' quote only quotes may follow, after a '*' string only strings, and nothing
		// after a number; an offending part is warned and kept, and type is not updated.
		if( type == 4 && e.index != 4 ){
			e.warnErr0( "Unexpected " + sExpr + " after '...'* quote" );
			continue;
			}
		if( type == 3 && e.index != 3 ){
			e.warnErr0( "Unexpected " + sExpr + " after \"...\"* string" );
			continue;
			}
		if( type == 2 ){
			e.warnErr0( "Unexpected " + sExpr + " after #n* number" );
			continue;
			}

		type = e.index;
		}

	// After a length overflow, e is still the part that overflowed; it and everything after it are
	// removed.
	while( e != null ){
		list.remove();
		e = (Expression) list.getNext();
		}

	e = (Expression) list.getFirst();
	if( e == null )
		return;
	
	for( e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() )
		if( e.cnc == null )
			return;	

	// Parts are joined left to right with 33, so "a b c" becomes (a 33 b) 33 c.
	for( e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() )
		if( cnc == null )
			cnc = e.cnc;
		else
			cnc = new Concept( cnc, 33, e.cnc );
	}


	void construeWord()
	{
	cnc = new Concept( text.substring( begin, end ) );	
	}


	/**
	 * A lone "#" gets no concept; when describing, it marks the statement modified. Other numbers
	 * are parsed into a numeric concept.
	 */
	void construeNumber()
	{
	char c0 = text.charAt( begin );

	if( end - begin == 1 && c0 == '#' ){
		if( (feature & 0x80) != 0 )
			stm.modify = true;
		return;
		}

	String number = text.substring( begin, end );
	try{
		cnc = new Concept( number, true );
	}catch( NonRecognizableNumberException exc ){

		// A plain number the Concept parser rejects becomes a word; "#" or "$" numbers that fail
		// are errors and leave the node empty.
		if( c0 != '#' && c0 != '$' ){
			index = 5;
			cnc = new Concept( text.substring( begin, end ) );
			return;
			}

		warnErr0( exc.getMessage() );
		index = -10;
		}
	}


	void construeString()
	{
	cnc = new Concept( text.substring( begin, end ) );	
	}


	void construeQuote()
	{
	cnc = new Concept( text.substring( begin, end ) );	
	}


	/**
	 * Rebuilds a string token with single quotes, so a token "ab" in double quotes gives the
	 * concept 'ab'.
	 */
	void construeStringQuote()
	{
	String s = text.substring( begin + 1, end - 1 );
	cnc = new Concept( "'" + s + "'" );	
	}


	/**
	 * The bracket's last child is the comma list between the brackets. Its items are construed
	 * with only 0x80 kept plus 0x40, and that list then becomes this node's list. end moves one
	 * past the list to cover the closing bracket.
	 */
	void construeBracket( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	feature = (feature & 0x80) | 0x40;

	Expression e = (Expression) list.getLast();

	end = e.end + 1;

	e.construeComma( eContext, feature );

	list = e.list;
	}


	/**
	 * Like construeBracket, but describing marks the statement modified, and the items are
	 * construed with no outer context.
	 */
	void construeBrace( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	if( (feature & 0x80) != 0 )
		stm.modify = true;

	feature = (feature & 0x80) | 0x40;

	Expression e = (Expression) list.getLast();
	end = e.end + 1;
	e.construeComma( null, feature );

	list = e.list;
	}


	/**
	 * A parenthesis is a call or a parenthesis term. A non-empty first child must resolve as a
	 * specific. A procedure or function goes to its construe step, and a variable makes this a
	 * parenthesis term (12) whose second child, the argument list, keeps its own list as index 9.
	 * An empty first child makes the parenthesis a plain group whose list is flattened.
	 */
	void construeParenthesis( Expression eContext, int feature ) throws IOException
	{
	this.eContext = eContext;
	this.feature = feature;

	Expression e = (Expression) list.getFirst();

	if( e.index != -10 ){
		e.construeSpecific( eContext, feature );

		if( e.index == -10 ){
			index = -10;
			return;
			}
		if( e.index != -3 ){
			if( e.index == -4 )
				construeProcedure();
			else if( e.index == -5 )
				construeFunction( feature );
			else{
				e.warnErr( "Unrecognized procedure or function string", e.begin + 1 );
				index = -10;
				}
			return;
			}
		}

	feature = (feature & 0x80) | 0x40;

	// Requests add bit 2, so a colon inside stops at an empty item; describing marks the statement
	// modified instead.
	if( (feature & 0x80) != 0 )
		stm.modify = true;
	else
		feature |= 2;

	Expression e1 = (Expression) list.getLast();

	end = e1.end + 1;
	if( e.index == -3 ){
		index = 12;
		e.feature = feature;
		e1.construeComma( eContext, feature );
		if( e1.index == -10 )
			list.remove();
		else
			e1.index = 9;
		}
	else{
		e1.construeComma( null, feature );
		list = e1.list;
		}	
	}


	/**
	 * First child gives the function's begin and name, second holds the argument list. Arguments
	 * get feature 0x40 only: the two steps clear 0x80, so they are always requested.
	 */
	void construeFunction( int feature ) throws IOException
	{
	index = -5;

	feature = (feature & 0x80) | 0x40;
	feature &= ~0x80;

	Expression e = (Expression) list.getFirst();

	if( e == null ){
		warnErr0( "Missing function's arguments" );
		index = -10;
		return;
		}
	begin = e.begin;
	sname = e.sname;

	e = (Expression) list.getNext();
	end = e.end + 1;
	e.construeComma( null, feature );
	}


	/**
	 * A procedure is refused when the statement already has a root. The argument list replaces
	 * this node's list, and a ZProcedure is built over the node at once.
	 */
	void construeProcedure() throws IOException
	{
	if( stm.root != null ){
		warnErr0( "Unexpected procedure" );
		index = -10;
		return;
		}	

	index = -4;

	Expression e = (Expression) list.getFirst();

	begin = e.begin;
	sname = e.sname;

	e = (Expression) list.getNext();
	Expression e1 = (Expression) e.list.getLast();

	// When the last argument is empty, the span ends at that empty argument instead of after the
	// list.
	if( e1.index == -10 )
		end = e1.begin + 1;
	else
		end = e.end + 1;
	list = e.list;

	stm.proc = new ZProcedure( this );
	stm.proc.construe();
	}


	/**
	 * The first child (the target, possibly empty) is construed but never removed, since the
	 * execute methods test it for -10; empty attribute groups after it are removed. Bit 2 is added
	 * for every child.
	 */
	void construeParenthesisTerm( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	if( (feature & 0x80) != 0 )
		stm.modify = true;

	feature = (feature & 0x80) | 0x40 | 2;

	Expression e = (Expression) list.getFirst();
	e.construe( eContext, feature );

	for( e = (Expression) list.getNext(); e != null; e = (Expression) list.getNext() ){
		e.construe( eContext, feature );
		if( e.index == -10 )
			list.remove();
		}
	}


	void construePoint( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;
	
	pe = new PointExpression( this );
	pe.construe();
	}

	/**
	 * Construes both ends of a '^' range. Extra middle parts are warned and dropped, and a range
	 * with both ends empty is warned.
	 */
	void construeRange( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	feature = (feature & 0x80) | 0x40;

	Expression e0 = (Expression) list.getLast();
	e0.construe( eContext, feature );

	Expression e, e2, e1 = (Expression) list.getFirst();

	e1.construe( eContext, feature );
	e2 = e1;
	for( e = (Expression) list.getNext(); e != e0; e = (Expression) list.getNext() ){
		e2.warnErr1( "Surplus '^' range" );
		e2 = e;
		list.remove();
		}

	if( e1.index == -10 && e0.index == -10 ){
		warnErr0( "Unexpected '^' range" );
		list.remove();
		}
	}


	/**
	 * Each item is construed with the previous item as context, so failure texts show the chain.
	 * An empty item is kept when it comes first or last. executeColon relies on both: a leading
	 * empty item means no context, and a trailing empty item is where bits 2 and 1 stop the walk.
	 * Other empty items are warned and removed.
	 */
	void construeColon( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	if( (feature & 0x80) != 0 )
		stm.modify = true;

	feature = (feature & 0x80) | 0x40;

	Expression e1 = null;

	for( Expression e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() ){
		e.construe( eContext, feature );

		if( e.index == -10 ){
			if( list.hasNext() == false )
				return;
			if( e1 != null ){
				if( e.copula == null )
					e.warnErr0( "Unexpected indefinitude" );
				list.remove();
				continue;
				}
			}
		if( e1 == null )
			e1 = e;
		eContext = e;
		}
	}


	/**
	 * Construes up to three '/' parts with feature exactly 0x40, because 0x80 is cleared before
	 * being masked in. An empty part with its own copula is removed and ends the scan, two empty
	 * parts in a row are warned, and parts after the point where the scan stopped are removed, so
	 * in "a/b/c/d" the d is dropped.
	 */
	void construeDivide( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	feature &= ~0x80;
	feature = (feature & 0x80) | 0x40;

	Expression e;

	boolean previousNone = false;
	int count = 0;
	for( e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() ){

		e.construe( eContext, feature );

		if( e.index == -10 && e.copula != null ){
			list.remove();
			break;
			}
		else if( e.index == -10 && previousNone == true ){
			e.warnErr0( "Unexpected indefinitude" );
			list.remove();
			break;
			}
		if( ++count == 3 )
			break;
		previousNone = e.index == -10;
		eContext = e;
		}

	if( count == 3 && list.hasNext() )
		e.warnErr1( "Redundant '/' divider" );
	e = (Expression) list.getNext();
	while( e != null ){
		list.remove();
		e =  (Expression) list.getNext();
		}
	}

	/**
	 * Only the last item carries content; if it is empty, the whole node becomes empty.
	 */
	void construeLeftSlash( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	feature = (feature & 0x80) | 0x40;

	Expression e = (Expression) list.getLast();

	e.construe( eContext, feature );
	if( e.index == -10 ){
		index = -10;
		if( e.copula == null )
			e.warnErr0( "Unexpected indefinitude" );
		}
	}


	/**
	 * The first item is the source and is construed in the outer context; the selectors after it
	 * get no context, and empty selectors with their own copula are dropped.
	 */
	void construeRightSlash( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	feature = (feature & 0x80) | 0x40;

	Expression e = (Expression) list.getFirst();

	e.construe( eContext, feature );
	if( e.index == -10 )
		index = -10;

	e = (Expression) list.getNext();
	e.construe( null, feature );

	for( e = (Expression) list.getNext(); e != null; e = (Expression) list.getNext() ){
		e.construe( null, feature );
		if( e.index == -10 && e.copula != null )
			list.remove();
		}
	}


	// Extraction
	// Declaration

	void construeExtraction( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	Expression e = (Expression) list.getLast();

	if( copula.look == '~' ){
		feature &= ~0x80;
		e.construe( eContext, feature );
		if( e.index != -1 && this.feature != 128 ){
			warnErr( "Unexpected '" + copula.look + "' symbol", copula.position );
			index = -10;
			}
		}
	else{
		feature &= 0;
		e.construe( eContext, feature );
		if( e.index == -10 ){
			if( e.copula != null )
				index = -10;	 
			else if( this.feature != 128 ){
				e.warnErr0( "Unexpected indefinitude" );
				index = -10;
				}
			return;
			}
		if( e.index == -1 ){
			stm.ss.scriptModify = false;
			stm.scr.modifyCount++;
			}
		}
	}

	/**
	 * Feature keeps only 0x80, gains 0x40 unless it was 128, then 0x80 is cleared for '~' and set
	 * otherwise, and bit 4 is always added. For example 0 becomes 0x44 for '~' and 0xC4 for '='.
	 * Every non-empty operand that is not a base marks the statement modified, since each branch
	 * of the copula meets the test.
	 */
	void construeDeclaration( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	feature &= 0x80;
	if( feature != 128 )
		feature |= 0x40;

	if( copula.look == '~' )
		feature &= ~0x80;
	else
		feature |= 0x80;

	feature |= 4;

	Expression e = (Expression) list.getFirst();

	e.construe( eContext, feature );

	if( e.index == -10 ){
		if( e.copula == null )
			e.warnErr0( "Unexpected indefinitude" );
		index = -10;
		}
	else
	if( e.index == -1 ){
		stm.ss.scriptModify = true;
		stm.scr.modifyCount++;
		}
	else
	if( (feature & 0x80) != 0 || copula.look == '~' )
		stm.modify = true;
	}


	// Assignement 
	// Equality
	// Comma

	void construeAssignement( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	feature = (feature & 0x80) | 0x40;

	if( index == 22 )
		feature &= ~0x80;
	else
		feature |= 0x80;

	Expression e0 = (Expression) list.getFirst();
	e0.construe( eContext, feature );
	// A variable target cannot take '~': the copula is changed to '=' (index 23) and an Error is
	// reported, so it executes as an assignment.
	if( e0.index == -3 && copula.look == '~' ){
		copula.look = '=';
		copula.index = 23;
		index = 23;
		new Error( stm, copula.position, "The '=' is not recognized for variable"  );
		}
	Expression e = (Expression) list.getNext();

	// Describing or subtracting marks the statement modified unless the target is a variable. For
	// a variable it does so only when the value is a colon or parenthesis term whose first part is
	// empty.
	if( (feature & 0x80) != 0 || index == 22 ){
		if( e0.index != -3 )			// Not var
			stm.modify = true;
		else if( e.index == 15 || e.index == 12 ){	// : (
			Expression e1 = (Expression) e.list.getFirst();
			if( e1.index == -10 )
				stm.modify = true;
			}
		}

	// The value side is always construed as a request.
	feature &= ~0x80;

	e.construe( eContext, feature );
	if( e.index == -10 ){
		if( e.copula == null )
			e.warnErr0( "Unexpected indefinitude" );
		list.remove();
		}
	String errMessage;
	if( copula.look == '~' )
		errMessage = "Unexpected '~' subtruction";
	else
		errMessage = "Unexpected '=' assignement";

	Expression e1;
	// Only one value may follow the target; extra values are warned and removed.
	for( e1 = (Expression) list.getNext(); e1 != null; e1 = (Expression) list.getNext() ){
		e.warnErr1( errMessage );
		list.remove();
		}
	if( e0.index == -10 )
		index = -10;
	}


	/**
	 * Only the last operand gets bits 1 and 2, so a colon chain there stops at an empty item or an
	 * ellipsis; executeEquality then treats a trailing ellipsis per concept.
	 */
	void construeEquality( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	feature = (feature & 0x80) | 0x40;

	Expression e0 = (Expression) list.getFirst();
	e0.construe( eContext, feature );

	for( Expression e = (Expression) list.getNext(); e != null; e = (Expression) list.getNext() ){

		if( list.hasNext() == false )
			e.construe( eContext, feature | 1 | 2 );
		else
			e.construe( eContext, feature );

		if( e.index == -10 ){
			if( e.copula == null )
				e.warnErr0( "Unexpected indefinitude" );
			list.remove();
			}
		}
	}


	/**
	 * n is counted before removals, so an empty item is warned only when the list had several
	 * items and the item has no copula of its own.
	 */
	void construeComma( Expression eContext, int feature )
	{
	this.eContext = eContext;
	this.feature = feature;

	int n = list.size();

	Expression e;

	for( e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() ){
		e.construe( eContext, feature );
		if( e.index == -10 ){
			if( e.copula == null && n > 1 )
				e.warnErr0( "Unexpected indefinitude" );
			list.remove();
			}
		}
	}


	void executeStatement()
	{
	executeStatement( null );
	}


	/**
	 * A comma statement (index 24 and up) executes each item alone and merges the results into
	 * ass; memory is controlled after each. Other kinds execute once. Exceptions other than
	 * ZException free inner results and are reported as a Failure.
	 */
	void executeStatement( Association context )
	{
	try{
		if( index >= 24 ){

		Long1
			oMem = Memory.init();

		for( Expression e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() ){

			if( e.executeStatement1( context ) ){
				if( ass == null )
					ass = e.ass;
				else
					ass.set( e.ass );				// multi-Attribute
				e.ass = null;
				}
			controlMemory( oMem, list );
			}
		}
		else
			executeStatement1( context );
	}catch( ZException exc ){
		throw exc;
	}catch( Exception exc ){
		exc.printStackTrace();
		freeInnerExpression();
		new Failure( exc, stm, begin );
		throw new ZException( exc.toString() );
	}
	}


	boolean executeStatement1( Association context )
	{

	// An extraction at feature 128 whose operand is not a base runs the "printClass" procedure
	// over this node and produces no result.
	if( index == 21 && feature == 128 ){
	Expression e = (Expression) list.getLast();
	if( e.index != -1 ){
		ZProcedure proc = new ZProcedure( "printClass", this );
		proc.equality = true;
		proc.execute();
		return false;
		}
	}
	return execute( context );
	}


	boolean execute()
	{
	return execute( null );
	}


	/**
	 * Refreshes db from the session, then runs execute1; failures free the inner results, are
	 * reported as a Failure at begin, and become a ZException.
	 */
	boolean execute( Association context )
	{
	db = stm.ss.db;

	boolean b = false;
	try{
		b = execute1( context );
	}catch( ZException exc ){
		throw exc;
	}catch( Exception exc ){
		exc.printStackTrace();
		freeInnerExpression();
		new Failure( exc, stm, begin );
		throw new ZException( exc.toString() );
	}
	if( b == false )
		return false;
	return true;
	}


	Association association()
	{
	return ass;
	}


	/**
	 * Dispatches on index. Kind 9 has no case: its items are read through its list by the
	 * parenthesis-term code, and unhandled kinds return false.
	 */
	boolean execute1( Association context ) throws Exception
	{
	switch( index ){

		case -10:
			return executeNone( context );

		case -5:
			return executeFunction( context );
			
		case -4:
			return stm.proc.execute();

		case -3:
			return executeVariable( context );

		case -1:
			// A base specification switches the session's base and produces no result.
			stm.ss.modifyBaseInternal( stm.sNewBase );
			return false;

		case 1:
			return executeEllipsis( context );

		case 2:
		case 3:
		case 4:
			return executeDesignation( context );

		case 5:
			return executeWord( context );
			
		case 6:							// Space
			return executeSpace( context );

		case 7:	
			return executeBracket( context );

		case 8:	
			return executeBrace( context );

		case 12:
		    return executeParenthesisTerm( context );
			
		case 13:
			return executePoint( context );

		case 14:
			return executeRange( context );
			
		case 15:
			return executeColon( context );
			
		case 16:
			return executeDivide( context );
			
		case 17:
			return executeLeftSlash( context );
			
		case 18:
			return executeRightReverseSolidus( context );

		case 19:
			return executeRightVerticalLine( context );

		case 20:
			return executeDeclaration( context );

		case 21:
			return executeExtraction( context );
			
		case 22:
			if( (feature & 0x80) == 0 )
				return executeInEquality( context );
			else
				return executeSubtruction( context );
			
		case 23:
			if( (feature & 0x80) == 0 )
				return executeEquality( context );
			else
				return executeAssignement( context );
			
		case 24:
			return executeComma( context );
		}
		return false;
	}


	/**
	 * An empty expression stands for its context: a request returns the context, resolved through
	 * db.base when not virtual; describing resolves it the same way and inserts a new unnamed
	 * object when that yields nothing.
	 */
	boolean executeNone( Association context ) throws IOException
	{
	if( (feature & 0x80) == 0 )
		return requestNone( context );
	else
		return describeNone( context );
	}


	boolean requestNone( Association context ) throws IOException
	{
	this.ass = context;
	if( virtual == true )
		return ass.has();
	return deriveCValue( true );
	}

	
	boolean describeNone( Association context ) throws IOException
	{
	this.ass = context;

	if( deriveCValue() == false )
		ass = db.insertDesObject( context, null );
	return yields1();
	}


	/**
	 * ZFunction is expected to leave its result in ass; a missing result fails through yields.
	 * When not virtual, or when there is a context, the result is then selected or inserted as a
	 * class of that context.
	 */
	boolean executeFunction( Association context ) throws IOException
	{
	ZFunction func = new ZFunction( this );

	if( func.execute() == false )
		return false;

	if( ass == null )
		return yields();

	if( virtual == false || context != null ){
		if( (feature & 0x80) == 0 )
			ass = db.selectClass( context, ass );
		else
			ass = db.insertClass( context, ass );
		}
	return yields1();
	}

	
	/**
	 * Variables live in the session table. Virtual use appends the variable's content to the
	 * context as a class meaning; otherwise it is selected or inserted as a class of the context.
	 */
	boolean executeVariable( Association context ) throws IOException
	{

	ass = var( sname );
	if( yields() == false )
		return false;

	if( virtual == true ){

		if( context != null )
			ass = context.appendClassMean( ass, 56, 1, (context.getSense0() == 0 ? true : false), false, null );
		return true;
		}
	else
	if( (feature & 0x80) == 0 )
		ass = db.selectClass( context, ass );
	else
		ass = db.insertClass( context, ass );

	return yields1();
	}


	/**
	 * Returns the stored association for a variable name, creating and registering an empty one on
	 * first use so later uses share it.
	 */
	Association var( String string )
	{
	Association ass = (Association) stm.ss.vh.h.get( string );
	if( ass == null ){
		ass = new Association();
		stm.ss.vh.h.put( string, ass );
		}
	return ass;
	}


	void setVar( String string, Association ass )
	{
	stm.ss.vh.h.put( string, ass );
	}


	/**
	 * An ellipsis selects every object of the context.
	 */
	boolean executeEllipsis( Association context ) throws IOException
	{
	ass = db.selectAllObjects( context );
	return yields1();
	}


	/**
	 * Numbers, strings and quotes. The virtual shortcut is tried first; then a combination from
	 * createQSpace, if any, is requested or described. Otherwise the designation object with this
	 * concept is selected or inserted in the context.
	 */
	boolean executeDesignation( Association context ) throws IOException
	
	{

	if( executeVirtualObject( context ) == true )
		return true;

	SpaceCombination cm = SpaceCombination.createQSpace( context, this );
	
	if( cm != null ){
		if( (feature & 0x80) == 0 )
			ass = cm.request( db );
		else
			ass = cm.describe( db );
		}
	else if( (feature & 0x80) == 0 )
		ass = db.selectDesObject( context, cnc );
	else
		ass = db.insertDesObject( context, cnc );

	return yields1();
	}


	/**
	 * Builds the result in memory without db, but only for a leaf with a concept while virtual,
	 * and with no context or a context that has a designation and no denotation. With a context,
	 * the context is copied at 56/64 and the concept appended as its class meaning. The flag
	 * passed is true when the context's sense0 is 0.
	 */
	boolean executeVirtualObject( Association context ) throws IOException
	{
	if( cnc == null || virtual == false )
		return false;

	if( context != null && (context == PN.aNull || context.hasDesignation() == false || context.hasDenotation() == true) )
		return false;

	ass = new Association();
	if( context == null ){
		ass.set( cnc );
		}
	else{
		ass.set( context, 56, 64, 0 );

		if( context.getSense0() != 0 )
			ass.appendClassMean( cnc, 56, 1, false, false, null );
		else{
		   ass.appendClassMean( cnc, 56, 1, true, false, null );
			}
		}

	return true;
	}


	/**
	 * A word whose concept is a designation takes the designation path; otherwise it selects or
	 * inserts a denotation object.
	 */
	boolean executeWord( Association context ) throws IOException
	{
	if( cnc.isDesignation() )
		return executeDesignation( context );

	if( executeVirtualObject( context ) == true )
		return true;

	if( (feature & 0x80) == 0 )
		ass = db.selectDenObject( context, cnc );
	else
		ass = db.insertDenObject( context, cnc );

	return yields1();
	}
	

	boolean executeSpace( Association context ) throws IOException
	{

	if( executeVirtualObject( context ) == true )
		return true;

	SpaceCombination cm = new SpaceCombination( context, this );

	if( (feature & 0x80) == 0 )
		ass = cm.request( db );
	else
		ass = cm.describe( db );

	return yields1();
	}


	/**
	 * Unites the results of the items; items that fail are skipped. Of two results, the one with
	 * the lower resolution absorbs the other at the other's resolution: a result at 1 meeting one
	 * at 3 takes the 3 one in with resolution 3. It succeeds if any item succeeded, and reports
	 * nothing when none did.
	 */
	boolean executeBracket( Association context ) throws IOException
	{
	Long1
		oMem = Memory.init();
	Expression e;
	for( e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() ){
		e.virtual = virtual;
		if( e.execute( context ) == false )
			continue;

		if( ass == null )
			ass = e.ass;
		else
		if( ass.getResolution() <= e.ass.getResolution() )
			ass.set( e.ass, 56, 64, e.ass.getResolution() );
		else{
			e.ass.set( ass, 56, 64, ass.getResolution() );
			ass  = e.ass;
			}
		e.ass = null;
		controlMemory( oMem, context );
		}
	if( ass != null )
		return true;
	return false;
	}


	boolean executeBrace( Association context ) throws IOException
	{
	Long1
		oMem = Memory.init();
	Expression e;
	for( e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() ){

		// Without a context, items are forced non-virtual so each is resolved in db.
		if( context == null )
			e.virtual = false;

		if( e.execute( null ) == false )
			continue;

		if( ass == null )
			ass = e.ass;
		else
		if( ass.getResolution() <= e.ass.getResolution() )
			ass.set( e.ass, 56, 64, e.ass.getResolution() );
		else{
			e.ass.set( ass, 56, 64, ass.getResolution() );
			ass  = e.ass;
			}
		e.ass = null;
		controlMemory( oMem, context );
		}
	if( ass == null)
		return false;
	// Items run without context; the united set is then selected or inserted as a class of the
	// context.
	if( context != null ){
		if( (feature & 0x80) == 0 )
			ass  = db.selectClass( context, ass );
		else
			ass  = db.insertClass( context, ass );
		}

	return yields1();
	}


	/**
	 * A sense0 of 64 is already a name and is returned as is; otherwise the name is fetched
	 * through a 56 lookup, keeping the sense and resolution.
	 */
	boolean deriveCName() throws IOException
	{
	if( ass.getSense0() == 64 )
		return true;

	DataList lAss = new DataList();

	lAss.add( 56, null );

	Association ass1 = db.base.getBy( ass, 56, 64, 0, lAss );
	ass1.setSense( ass.getSense() );
	ass1.setResolution( ass.getResolution() );

	ass = ass1;

	return yields1();
	}
	

	boolean deriveCValue() throws IOException
	{
	return deriveCValue( false );
	}


	boolean deriveCValue( boolean yield ) throws IOException
	{
	// Only sense1 56 results are resolved through db.base, and the resolution is carried over to the
	// fetched result.
	if( ass.getSense1() != 56 )
		return ass.has();

	int res = ass.getResolution();
	ass = db.base.get( ass );
	ass.setResolution( res );

	if( yield )
		return yields1();

	if( ass.has() )
		return true;
	return false;
	} 


	boolean executeParenthesisTerm( Association context ) throws IOException
	{
	if( (feature & 0x80) == 0 )
		return requestParenthesisTerm( context );
	else
		return describeParenthesisTerm( context );
	}



	/**
	 * The first child is the target and the later groups hold attributes. Every attribute is
	 * evaluated first, and one failure fails the whole request. The target is evaluated next, or
	 * starts empty when it is empty and there is no real context. The relations are then selected
	 * with db.prepareRels and db.selectRelation.
	 */
	boolean requestParenthesisTerm( Association context ) throws IOException
	{
	Expression e0 = (Expression) list.getFirst();

	boolean b = false;

	DataList
		lAss = new DataList(),
		lExp  = new DataList();

	Long1
		oMem = Memory.init();

	Expression e = (Expression) list.getNext();

	b = e.list.isEmpty();

	for( ; e != null ; e = (Expression) list.getNext() ){

		if( pickAllAttrs( null, e.list, lAss, lExp ) == false ){
			ass = null;
			return false;
			}

		Memory.control( oMem, db.base, ass, lAss );
		}

	// The target inherits virtual only when the first attribute group is empty.
	if( b )
		e0.virtual = virtual;

	if( e0.index == -10 && ( context == null || context == PN.aNull ) )
		ass = new Association();
	else{
		if( e0.execute( context ) == false )
			return false;
		ass = e0.ass;
		e0.ass = null;
		}
	lAss = db.prepareRels( ass, lAss );
	ass = db.selectRelation( ass, lAss );
	return yields1();
	}


	/**
	 * Evaluates each item of one group and collects its result tagged 57 in lAss and the
	 * expression in lExp. It stops at the first failure, unlike pickAttrs; an empty group adds a
	 * single (57, null) entry.
	 */
	boolean pickAllAttrs( Association context, DataList list, DataList lAss, DataList lExp ) throws IOException
	{
	Long1
		oMem = Memory.init();

	for( Expression e1 = (Expression) list.getFirst(); e1 != null; e1 = (Expression) list.getNext() ){
		if( e1.execute( context ) == false )
			return false;
		lAss.add( 57, e1.ass );		// add attr
		lExp.add( e1 );				// Add Expression
		controlMemory( oMem, list );
		}

	if( list.isEmpty() )
		lAss.add( 57, null );
	return true;
	}


	/**
	 * Describes a parenthesis term. An empty target takes its object from the first group as a
	 * key, found or created by describeKeyParenthesisTerm; otherwise the target is evaluated
	 * non-virtually. Each remaining group is then inserted as a relation, and its attributes as
	 * well.
	 */
	boolean describeParenthesisTerm( Association context ) throws IOException
	{
	Expression e0 = (Expression) list.getFirst();
	e0.virtual = false;

	Expression e;

	if( e0.index == -10 ){

		e = (Expression) list.getNext();

		if( describeKeyParenthesisTerm( context, e.list ) == false )
			return false;

		// A key group alone is finished once the object has been found or created.
		if( list.hasNext() == false )
			return true;
		}
	else{

		if( e0.execute( context ) == false )
			return false;

		ass = e0.ass;
		e0.ass = null;
		}

	DataList
		lAss  = new DataList(),
		lExp  = new DataList();

	Long1
		oMem = Memory.init();

	for( e = (Expression) list.getNext(); e != null; e = (Expression) list.getNext() ){

		if( pickAllAttrs( null, e.list, lAss, lExp ) == false ){
			ass = null;
			return false;
			}

		Memory.control( oMem, db.base, ass, lAss );
		}

	db.insertRelation( ass, lAss );

	DataList lAss0 = new DataList();

	Association ass0 = db.attrsOfInsert( ass, lAss, lAss0 );
	db.insertAttributes( ass0, lAss0 );

	return yields1();
	}
	
	/**
	 * An empty key creates a new object. Otherwise the object carrying all key attributes is
	 * looked up; a match is the result and nothing is inserted, while no match inserts a new
	 * object with those attributes.
	 */
	boolean describeKeyParenthesisTerm( Association context, DataList list ) throws IOException
	{

	if( list.isEmpty() ){
		ass = db.insertDesObject( context, null );
		return true;
		}

	DataList
		lAss = new DataList(),
		lExp = new DataList();

	if( pickAllAttrs( null, list, lAss, lExp ) == false )
		return false;

	// Without a real context the lookup runs over the 37 view of db.base, and see() restores the view
	// afterwards.
	if( context == null || context == PN.aNull ){

		db.base.see( 37 );
		ass = db.base.getBy( 45, lAss );
		db.base.see();

		}
	else
		ass = db.base.getBy( context, lAss );

	if( ass.has() )
	return true;
	ass = db.insertDesObject( context, null );
	db.insertRelation( ass, lAss );

	DataList lAss0 = new DataList();

	Association ass0 = db.attrsOfInsert( ass, lAss, lAss0 );
	db.insertAttributes( ass0, lAss0 );
	return yields1();
	}


	/**
	 * PointExpression leaves its result in ass. Any exception inside is reported as a Failure and
	 * leaves ass null, and a null pointer is also printed.
	 */
	boolean executePoint( Association context ) throws Exception
	{
	try{
		pe.execute( context );
	}catch( NullPointerException exc1 ){
		ass = null;
		freeInnerExpression();
		new Failure( exc1, stm, begin );
		exc1.printStackTrace();
	}catch( Exception exc2 ){
		ass = null;
		freeInnerExpression();
		new Failure( exc2, stm, begin );
	}

	// With no result, or while virtual with no context, the failure is reported without context;
	// otherwise the result is selected or inserted as a class of the context.
	if( ass == null || virtual == true && context == null )
		return yields();

	if( (feature & 0x80) == 0 )
		ass = db.selectClass( context, ass );
	else
		ass = db.insertClass( context, ass );

	return yields1();
	}


	boolean executeRange( Association context ) throws IOException
	{
	Expression e0;
	Expression e1;

	e0 = (Expression) list.getFirst();
	e0.virtual = virtual;

	e1 = (Expression) list.getNext();
	e1.virtual = virtual;

	// A range with both ends empty takes everything: all of db.base, or a copy of the context marked
	// 56.
	if( e0.index == -10 && e1.index == -10 ){

		if( context == null || context == PN.aNull )
			ass = db.base.get();
		else{
			ass = context.get();
			ass.setSense( 56 );
			}
		return yields1();
		}	

	// Ends without a concept, or a null context, make it an interval over evaluated associations;
	// otherwise the concepts bound a level interval. For example "1^5" calls selectLevelInterval
	// with 1 and 5, and "^5" passes null for the empty start.
	if( (e0.cnc == null && e0.index != -10) || (e1.cnc == null && e1.index != -10) || (context != null && context == PN.aNull) ){

	if( e0.index != -10 ){
		if( e0.execute( context ) == false )
			return false;
		}
	if( e1.index != -10 ){
		if( e1.execute( context ) == false )
			return false;
		}
	ass = db.selectInterval( context, e0.ass, e1.ass );
	}
	else
	ass = db.selectLevelInterval( context, e0.cnc, e1.cnc );

	e0.ass = null;
	e1.ass = null;
	return yields1();
	}


	/**
	 * Walks a chain such as a:b, executing each item in the context of the previous result. A
	 * leading empty item makes the starting context PN.aNull. The results of parenthesis terms
	 * that are not last are gathered in ass1 and merged into the final result, and a real context
	 * is merged in as its identity class.
	 */
	boolean executeColon( Association context ) throws IOException
	{
	Expression e = (Expression) list.getFirst();

	if( e.index == -10 ){
		if( context == null )
			context = PN.aNull;
		e = (Expression) list.getNext();
		}

	// A leading ellipsis has shortcuts: ":..." selects all objects under aNull, "...:" selects all
	// with aNull as the second argument, and ":...:" does both. Otherwise the cursor steps back
	// with getBack() and the chain is walked normally.
	if( e.index == 1 ){

		e = (Expression) list.getNext();
		if( e == null ){
			if( context == PN.aNull ){
				ass = db.selectAllObjects( PN.aNull, null );
				return yields1();
				}
			}
		else
		if( e.index == -10 ){
			if( context == null ){
				ass = db.selectAllObjects( null, PN.aNull );
				return yields1();
				}
			else if( context == PN.aNull ){
				ass = db.selectAllObjects( PN.aNull, PN.aNull );
				return yields1();
				}
			}
		e = (Expression) list.getBack();
		}

	boolean
		aContext0 = false;
	Long1
		oMem = Memory.init();
	Association
		ass0 = context,
		ass1 = new Association();

	while( e != null ){

		// Each intermediate result is marked 56 before it serves as context; the caller's own
		// context is left as it is.
		if( ass0 != context )
			ass0.setSense( 56 );

		// Bit 2 stops at an empty item and bit 1 at an ellipsis; construeEquality sets both for
		// the last operand.
		if( ( e.index == -10 && (feature & 2) != 0 ) || (e.index == 1 && (feature & 1) != 0) )
			break;

		// Once the context is aNull, a denotation or has 34, or the item is empty, the node stops
		// being virtual for the rest of the walk.
		if( ass0 != null && (ass0 == PN.aNull  || ass0.hasDenotation() == true || ass0.has( 34 )) || e.index == -10 )
			virtual = false;
		e.virtual = virtual;

		e.execute( ass0 );

		if( ass0 != null )
			aContext0 = ass0.acontext;

		ass0 = e.ass;

		if( ass0 != null )
			ass0.acontext = aContext0;

		e.ass = null;

		if( ass != null )
			ass.setSense( 64 );

		if( ass0 != null ){
			if( ass != null )
				ass1.set( ass );
			ass = null;
			controlMemory( oMem );
			// A parenthesis term followed by more items keeps its result in ass; the next round
			// marks it 64 and adds it to ass1.
			if( e.index == 12 && list.hasNext() )
				ass = ass0;
			e = (Expression) list.getNext();
			}
		else{
			// A failed item ends the walk; the result falls back to the pending parenthesis result
			// or an empty association.
			e = null;
			if( ass != null )
				ass0 = ass;
			else
			ass0 = new Association();
			break;
			}
		}

	if( ass != null )
		ass0.setSense0();

	ass = ass0;
	ass.set( ass1 );
	if( context != null && context != PN.aNull )		// Impose identity class	
		ass.set( context );

	return ass.has();
	}


	/**
	 * True for a parenthesis term with an empty attribute group after its first item.
	 */
	boolean unaided()
	{
	if( index != 12 )
		return false;

	Expression e = (Expression) list.getFirst();

	for( e = (Expression) list.getNext(); e != null; e = (Expression) list.getNext() ){
		if( e.list.isEmpty() )
			return true;
		}
	return false;
	}


	/**
	 * Two-part forms: "a/" gives the value of a, "/b" gives the name reached by b narrowed by any
	 * definition gathered in db.def, and "a/b" takes the colon chain a:b and then getNMean with a.
	 * Three parts: "/b/" is the value of "/b", and "a/b/c" runs c within a, narrows it by db.def
	 * and applies getNMean with a.
	 */
	boolean executeDivide( Association context ) throws IOException
	{
	Expression e1, e2, e3;

	e1 = (Expression) list.getFirst();
	e2 = (Expression) list.getNext();
	e3 = (Expression) list.getNext();

	Association def = new Association();
	boolean b = false;

	if( e3 == null ){
		if( e2.index == -10 ){
			b = e1.execute( context );
			Association ass0 = e1.ass;
			e1.ass = null;
			if( b == false )
				return false;
			ass = db.selectCValue( ass0 );
			}
		else if( e1.index == -10 ){
			// db.def is set only while the colon walk and deriveCName run, so only that execution
			// fills def.
			db.def = def;
			if( b = executeColon( context ) )
			b = deriveCName();
			db.def = null;
			if( b == false )
				return false;
			if( def.has() )
			ass = ass.get( def, 56, 64, 64, -1, 0 );		// Value
			}
		else{
			if( executeColon( context ) == false )
				return false;
			b = e1.execute( context );
			Association ass0 = e1.ass;
			e1.ass = null;
			if( b == true )
			ass = ass.getNMean( ass0 );
			else ass = null;
			}
		return yields1();
		}

	if( e1.index == -10 && e3.index == -10 ){
		// The trailing empty part is removed so executeColon sees "/b" only, and it is added back
		// on every exit path.
		list.remove();
		db.def = def;
		if( b = executeColon( context ) )
		b = deriveCName();
		db.def = null;
		if( b == false ){
			list.add( copula.look, e3 );
			return false;
			}
		if( def.has() )
		ass = ass.get( def, 56, 64, 64, -1, 0 );

		if( ass.has() == false ){
			yields1();
			list.add( copula.look, e3 );
			return false;
			}
		list.add( copula.look, e3 );
		ass = db.selectCValue( ass );
		return yields1();
		}

	b = e1.execute( context );
	if( b == false )
		return false;

	Association ass0 = e1.ass;

	// a's result is marked 56 before serving as c's context.
	ass0.setSense( 56 );
	e1.ass = null;

	db.def = def;
	b = e3.execute( ass0 );
	db.def = null;
	if( b == false )
		return false;

	if( def.has() )
	ass = e3.ass.get( def, 56, 64, 64, -1, 0 );		// Value
	else ass = e3.ass;

	e3.ass = null;

	if( ass.has() == false ){
		// The first part is taken out while yields1 reports, so the failure text printed from the
		// list omits it; it is reinserted afterwards.
		list.getFirst();
		list.remove();
		yields1();
		list.getFirst();
		list.insert( e1 );
		return false;
		}

	ass = ass.getNMean( ass0 );
	return yields1();
	}

	/**
	 * Walks to the last item and remembers the copula character it was added with. '\\' takes
	 * names and '|' values; with an empty first item they instead set the resolution to -1 or 1.
	 * Non-virtual results are then resolved through derive.
	 */
	boolean executeLeftSlash( Association context ) throws IOException
	{
	Expression e1, e;
	e1 = (Expression) list.getFirst();
	char c0 = 0;
	for( e = (Expression) list.getNext(); e != null; e = (Expression) list.getNext() ){
		c0 = (char) list.getType();
		if( list.hasNext() == false )
			break;
		}
	boolean b = e.execute( context );

	if( b == false )
		return false;

	ass = e.ass;
	e.ass = null;

	if( c0 == '\\' ){
		if( e1.index == -10 )
			ass.setResolution( -1 );
		else
		ass = ass.getName();
		}			
	else if( c0 == '|' ){
		if( e1.index == -10 )
			ass.setResolution( 1 );
		else
		ass = ass.getValue();
		}

	if( virtual == true )
		return yields1();
	else
		return derive( true );
	}


	/**
	 * Marks the result derived and resolves it through db.base. yield decides whether an empty result
	 * is reported.
	 */
	boolean derive( boolean yield ) throws IOException
	{
	derived = true;
	ass = db.base.get( ass );

	if( yield )
		return yields1();

	if( ass.has() )
		return true;
	else
		return false;
	}


	/**
	 * The source is the first item, evaluated without context. Each following selector turns the
	 * current result into selected values, stopping early once a step gives nothing; a selector
	 * failure fails the whole node.
	 */
	boolean executeRightVerticalLine( Association context ) throws IOException
	{
	Expression e1, e;

	e1 = (Expression) list.getFirst();

	if( e1.execute( null ) == false )
		return false;

	ass = e1.ass;
	e1.ass = null;

	if( context == PN.aNull )
		context = null;

	e = (Expression) list.getNext();

	for( ; e != null; e = (Expression) list.getNext() ){

		ass = executeRSVal( context, e );
		if( ass == null )
			return false;
		if( ass.has() == false )
			break;
		}

	if( virtual == true )
			return yields1();
	else return derive( true );
	}


	/**
	 * Switches ass to its value view first. Without a context, an empty selector returns that
	 * value and others fill a fresh result. With a context, each concept of the context gets its
	 * own slot in result at con(cnc).con(56), closed by regain().
	 */
	Association executeRSVal( Association context, Expression e ) throws IOException
	{
	ass = ass.getValue();

	Association result = new Association();

	if( context == null ){
		if( e.index == -10 )
			return ass;
		if( executeRSVal1( e, result ) == false )
			return null;
		return result;
		}
		
	Concept cnc;
	Long1
		oMem = Memory.init();

	for( cnc = context.getFirst(); cnc != null; cnc = context.getNext() ){
		result.con( cnc ).con( 56 );
		if( executeRSVal1( e, result ) == false )
			return null;
		result.regain();
		controlMemory( oMem, result );
		}
	return result;
	}


	/**
	 * A bracket selector unites its items and succeeds if any item did; other selectors are one
	 * step.
	 */
	boolean executeRSVal1( Expression e, Association result ) throws IOException
	{
	boolean bexp = false;

	if( e.index == 7 ){

	DataList list = e.list;

	Long1
		oMem = Memory.init();

	for( e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() ){

		bexp |= executeRSVal2( e, result );
		controlMemory( oMem, result );
		}
	return bexp;
	}


	bexp = executeRSVal2( e, result );

	return bexp;
	}


	// Value

	boolean executeRSVal2( Expression e, Association result ) throws IOException
	{
	// Leaf selectors: a concept picks that concept, an empty item or ellipsis takes the whole
	// value under 45, and a bare "#" (a number with no concept) picks the last concept in the 37
	// view. A space selector is resolved by SpaceCombination; other selectors run without context,
	// and their value is the key.
	if( e.index < 6 ){
		if( e.cnc != null )	
			{
			Concept c = ass.get( e.cnc );
			result.set( c );
			}
		else if( e.index == -10 || e.index == 1 )
			result.set( ass, 45 );
		else if( e.index == 2 ){
			ass.see( 37 );
			Concept c = ass.getLast();
			ass.see();
			result.set( c );
			}
		}
	else if( e.index == 6 ){
		SpaceCombination sc = new SpaceCombination( null, e );
		sc.requestValue( ass, result );
		}
	else{
		if( e.execute( null ) == false )
			return false;
		e.ass = e.ass.getValue();
		Association ass1 = ass.get( e.ass );
		e.ass = null;
		result.set( ass1 );
		}
	return true;
	}


	/**
	 * Same walk as the vertical-line form, but steps go through executeRSDef and do not start from
	 * the value view.
	 */
	boolean executeRightReverseSolidus( Association context ) throws IOException
	{
	Expression e1, e;
	e1 = (Expression) list.getFirst();

	if( e1.execute( null ) == false )
		return false;

	ass = e1.ass;
	e1.ass = null;

	e = (Expression) list.getNext();

	while( e != null ){
		ass = executeRSDef( context, e );
		if( ass == null )
			return false;
		if( ass.has() == false )
			break;
		e = (Expression) list.getNext();
		}

	if( virtual == true )
			return yields1();
	else return derive( true );
	}

	/**
	 * Without a context an empty selector gives getVDefn(); with a context each concept gets its
	 * own slot, as in executeRSVal.
	 */
	Association executeRSDef( Association context, Expression e ) throws IOException
	{

	Association result = new Association();

	if( context == null ){
		if( e.index == -10 )
			return ass.getVDefn();
		if( executeRSDef1( e, result ) == false )
			return null;
		return result;
		}

	Concept cnc;
	Long1
		oMem = Memory.init();

	for( cnc = context.getFirst(); cnc != null; cnc = context.getNext() ){
		result.con( cnc ).con( 56 );
		if( executeRSDef1( e, result ) == false )
			return null;
		result.regain();
		controlMemory( oMem, result );
		}
	return result;
	}



	boolean executeRSDef1( Expression e, Association result ) throws IOException
	{
	boolean bexp = false;

	if( e.index == 7 ){

	DataList list = e.list;

	Long1
		oMem = Memory.init();

	for( e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() ){

		bexp |= executeRSDef2( e, result );
		controlMemory( oMem, result );
		}
	return bexp;
	}


	bexp = executeRSDef2( e, result );

	return bexp;
	}


	boolean executeRSDef2( Expression e, Association result ) throws IOException
	{
	// Differs from executeRSVal2 in two cases: an empty selector takes getVDefn() instead of the
	// whole set, and a compound selector's result is used directly, not its value view.
	if( e.index < 6 ){
		if( e.cnc != null )
			{
			Concept c = ass.get( e.cnc );
			result.set( c );
			}
		else if( e.index == -10 )
			result.set( ass.getVDefn() );
		else if( e.index == 1 )
			result.set( ass, 45 );
		else if( e.index == 2 ){
			ass.see( 37 );
			Concept c = ass.getLast();
			ass.see();
			result.set( c );
			}
		}
	else if( e.index == 6 ){
		SpaceCombination sc = new SpaceCombination( null, e );
		sc.requestValue( ass, result );
		}
	else{
		if( e.execute( null ) == false )
			return false;
		Association ass1 = ass.get( e.ass );
		e.ass = null;
		result.set( ass1 );
		}
	return true;
	}

	
	/**
	 * A base operand closes the base for '~' and explores it otherwise, without producing a
	 * result; any other operand's result is passed through.
	 */
	boolean executeExtraction( Association context ) throws IOException
	{
	Expression e = (Expression) list.getLast();

	if( e.index == -1 ){
		if( copula.look == '~' )
			stm.ss.closeBaseInternal( stm.sNewBase );
		else
			stm.ss.exploreBaseInternal( stm.sNewBase );
		return false;
		}
	if( e.execute( context ) == false )
		return false;

	ass = e.ass;
	e.ass = null;
	return true;
	}


	/**
	 * A base operand is cleared for '~' or switched to otherwise. Other operands are evaluated
	 * non-virtually; '~' then deletes their schema, relations and classes and gives no result,
	 * while '=' passes the result on.
	 */
	boolean executeDeclaration( Association context ) throws IOException
	{
	Expression e = (Expression) list.getFirst();

	if( e.index == -1 ){
		if( copula.look == '~' )
			stm.ss.clearBaseInternal( stm.sNewBase );
		else
			stm.ss.modifyBaseInternal( stm.sNewBase );
		return false;
		}
	e.virtual = false;
	if( e.execute( context ) == false )
		return false;

	ass = e.ass;
	e.ass = null;

	if( copula.look == '~' ){

			db.deleteSchema( ass );

			ass = db.base.get( ass, 56, 120 );
			db.deleteRelation( ass );
			db.deleteClass( ass );
			ass = null;
			return false;
			}
		return true;
	}


	boolean executeSubtruction( Association context ) throws IOException
	{
	Expression e, e0, e1, e2;
	e0 = (Expression) list.getFirst();
	e = (Expression) list.getNext();

	// A variable target is changed in the session table and then re-read in the context when there
	// is one.
	if( e0.index == -3 ){

		e0.subtructionFromVariable( e );

		if( context != null && e0.execute( context ) == false )
			return false;
		ass = e0.ass;
		e0.ass = null;
		if( ass.has() == false )
			return false;
		return true;
		}

	e1 = (Expression) e.list.getFirst();
	e2 = (Expression) e.list.getLast();

	// Colon operands: an empty first item (":b") removes classes and no items at all removes
	// identities. Otherwise the operand's last item is set aside during the call that removes
	// conception classes; that call evaluates the target itself.
	if( e.index == 15 ){

		if( e1 == null || e1.index == -10 ){
			if( e0.execute( context ) == false )
				return false;

			if( e1 != null && e1.index == -10 )
				e0.subtructionOfClass( e );
			else
				e0.subtructionOfConception( context, e );
			}
		else{
			e.list.remove();
			e0.subtructionOfConceptionClass( context, e );
			e.list.add( e2 );
			}
		}
	else{
		if( e0.execute( context ) == false )
			return false;
		// A parenthesis term with an empty target removes relations; anything else removes
		// identities.
		if( e.index == 12 && e1 != null && e1.index == -10 )
			e0.subtructionOfRelation( e );
		else
			e0.subtructionOfConception( context, e );
		}

	ass = e0.ass;
	e0.ass = null;
	if( ass == null || ass.has() == false )
		return false;
	return true;
	}

	/**
	 * A variable target is rebound. A colon value whose last item is empty adds conception
	 * classes, with that item set aside during the call. A parenthesis term with an empty target
	 * adds relations, a colon with an empty first item adds classes, and anything else adds
	 * identities or renames.
	 */
	boolean executeAssignement( Association context ) throws IOException
	{
	Expression e, e0, e1, e2;
	e0 = (Expression) list.getFirst();
	e = (Expression) list.getNext();

	if( e0.index == -3 ){
		e0.assignementToVariable( e );

		if( context != null && e0.execute( context ) == false )
			return false;
		ass = e0.ass;
		e0.ass = null;
		if( ass.has() == false )
			return false;
		return true;
		}

	e1 = (Expression) e.list.getFirst();
	e2 = (Expression) e.list.getLast();

	if( e.index == 15 && e2 != null && e2.index == -10 ){
		e.list.remove();
		e0.assignementOfConceptionClass( context, e );
		e.list.add( e2 );
		}
	else{
		if( e0.execute( context ) == false )
			return false;
		if( e.index == 12 && e1 != null && e1.index == -10 )
			e0.assignementOfRelation( e );
		else
		if( (e.index == 15) && e1 != null && e1.index == -10 )
			e0.assignementOfClass( e );
		else
			e0.assignementOfConception( context, e );
		}

	ass = e0.ass;
	e0.ass = null;
	if( ass == null || ass.has() == false )
		return false;
	return true;
	}


	// Subtruction from Variable

	void subtructionFromVariable( Expression e ) throws IOException
	{
	ass = var( sname );
	if( e.index == -10 || (e.index == 7 || e.index == 8) && e.list.isEmpty() ){
		ass = new Association();
		setVar( sname, ass );
		}
	else{
		if( e.execute( null ) == false )
			return;
		ass.clear( e.ass );
		e.ass = null;
		}
	}


	// Assignement to Variable

	void assignementToVariable( Expression e ) throws IOException
	{
	if( (e.index == 7 || e.index == 8) && e.list.isEmpty() )
		ass = new Association();
	else if( e.execute( null ) == false ){
		ass = new Association();
		}
	else{
		ass = e.ass;
		e.ass = null;
		}
	setVar( sname, ass );
	}


	// Subtruction of Conception Class

	void subtructionOfConceptionClass( Association context, Expression e ) throws IOException
	{

	boolean b = false;
	if( index == 15 ){
		list.getFirst();
		Expression e2 = (Expression) list.getLast();
		if( e2 != null && e2.index == -10 ){
			list.remove();
			b = execute( context );
			list.add( e2 );
			if( b == false ){
				ass = new Association();
				return;
				}
			ass.setSense( 56 );
			}
		}
	if( b == false && execute( context ) == false ){
		ass = new Association();
		return;
		}

	if( e.execute( context ) == false )
		return;
	e.ass.setSense( 56 );

	db.deleteIdentity( ass, e.ass );
	}

	
	// Assignement of Conception Class

	void assignementOfConceptionClass( Association context, Expression e ) throws IOException
	{

	boolean b = false;
	if( index == 15 ){
		list.getFirst();
		Expression e2 = (Expression) list.getLast();
		if( e2 != null && e2.index == -10 ){
			list.remove();
			b = execute( context );
			list.add( e2 );
			if( b == false ){
				ass = new Association();
				return;
				}
			ass.setSense( 56 ); 
			}
		}
	if( b == false && execute( context ) == false ){
		ass = new Association();
		return;
		}

	if( e.execute( context ) == false )
		return;
	e.ass.setSense( 56 );

	db.addIdentity( ass, e.ass );
	e.ass = null;
	}
	


	// Subtruction of Relation

	void subtructionOfRelation( Expression exp ) throws IOException
	{
	DataList 
		lAss1 = new DataList(),
		lExp1 = new DataList();

	Expression e1 = (Expression) exp.list.getFirst();

	for( e1 = (Expression) exp.list.getNext(); e1 != null; e1 = (Expression) exp.list.getNext() ){
		if( e1.list.isEmpty() ){				// whole Relation
			db.deleteSchema( ass );
			db.deleteRelation( ass );
			return;
			}
		pickAttrs( null, e1.list, lAss1, lExp1 );
		}

	DataList lAss = new DataList();

	Association ass0 = db.attrsOfDelete( ass, lAss1, lAss );
	db.deleteAttributes( ass0, lAss );
	db.deleteRelation( ass, lAss1 );
	}

	
	/**
	 * Like pickAllAttrs, but a failing attribute is skipped instead of stopping the collection.
	 */
	void pickAttrs( Association context, DataList list, DataList lAss, DataList lExp ) throws IOException
	{
	Long1
		oMem = Memory.init();

	for( Expression e1 = (Expression) list.getFirst(); e1 != null; e1 = (Expression) list.getNext() ){

		if( e1.execute( context ) == false )
			continue;
		lAss.add( 57, e1.ass );			// Add Attribute 
		e1.ass = null;
		lExp.add( e1 );				// Add Expression

		Memory.control( oMem, db.base, ass, lAss );
		}
	if( list.isEmpty() )
		lAss.add( 57, null );
	}


	// Assignement of Relation
	
	void assignementOfRelation( Expression e ) throws IOException
	{
	DataList list0 = e.list;
	list0.getFirst();

	DataList
		lAss = new DataList(),
		lExp  = new DataList();

	for( e = (Expression) list0.getNext(); e != null; e = (Expression) list0.getNext() )
		pickAttrs( null, e.list, lAss, lExp );

	db.insertRelation( ass, lAss );

	DataList lAss0 = new DataList();
	Association ass0 = db.attrsOfInsert( ass, lAss, lAss0 );
	db.insertAttributes( ass0, lAss0 );
	}


	// Subtruction of Class

	void subtructionOfClass( Expression e ) throws IOException
	{
	Expression e0;

	e0 = (Expression) e.list.getFirst();
	e.list.remove();

	e.virtual = false;

	ass.setSense( 56 );
	if( e.execute( ass ) == true ){
		db.deleteSchema( e.ass );

		e.ass = db.base.get( e.ass, 56, 120 );
		db.deleteRelation( e.ass );
		db.deleteClass( e.ass );
		e.ass = null;
		}

	e.list.getFirst();
	e.list.insert( e0 );
	}



	/**
	 * The operand minus its empty first item runs without context, and its result is inserted as a
	 * class of the target; the target's sense is 56 only for the insert.
	 */
	void assignementOfClass( Expression e ) throws IOException
	{
	Expression e0;

	e0 = (Expression) e.list.getFirst();
	e.list.remove();

	if( e.execute( null ) == true ){
		int sense = ass.getSense();
		ass.setSense( 56 );
		db.insertClass( ass, e.ass );
		ass.setSense( sense );
		e.ass = null;
		}

	e.list.getFirst();
	e.list.insert( e0 );
	}

	
	// Subtruction of Conception

	void subtructionOfConception( Association context, Expression e ) throws IOException
	{
	if( e.execute( context ) == false )
		return;
	db.deleteIdentity( ass, e.ass );
	e.ass = null;
	}


	// Assignment of Conception

	void assignementOfConception( Association context, Expression e ) throws IOException
	{
	if( e.execute( context ) == false )
		return;

	// A target made only of concepts or numbers, with a value that is not an extraction (21),
	// renames the identity; anything else adds one.
	if( assignable1() && e.assignable2() )
		db.renameIdentity( ass, e.ass );
	else
		db.addIdentity( ass, e.ass );
}

	
	/**
	 * True when the target is a concept or number, or a colon or space whose items are each a
	 * concept, a number, or a space of concepts. For example a:b of words qualifies, and a:(x)
	 * does not.
	 */
	boolean assignable1() throws IOException
	{
	if( cnc != null || index == 2 )
		return true;

	if( index == 15 || index == 6 ){

		for( Expression e1 = (Expression) list.getFirst(); e1 != null; e1 = (Expression) list.getNext() ){

			if( e1.cnc == null && e1.index != 2 ){
				if( e1.index != 6 )
					return false;
				for( Expression e2 = (Expression) e1.list.getFirst(); e2 != null; e2 = (Expression) e1.list.getNext() )
					if( e2.cnc == null )
						return false;
				}
			}
		}
	else
		return false;

	return true;
	}


	boolean assignable2() throws IOException
	{
	if( index != 21 )
		return true;
	return false;
	}


	/**
	 * Starts from the first operand's result and removes each later result from it; operands that
	 * fail are skipped. A last operand that has sense1 set and ends in an ellipsis is removed per
	 * concept under 56. The node fails as soon as nothing is left.
	 */
	boolean executeInEquality( Association context ) throws IOException
	{
	Expression e = (Expression) list.getFirst();
	if( e.execute( context ) == false )
		return false;
	ass = e.ass;
	e.ass = null;

	e = (Expression) list.getNext();
	Long1
		oMem = Memory.init();

	for( ; e != null; e = (Expression) list.getNext() ){
		if( e.execute( context ) == true ){
		if( list.hasNext() == false && e.ass.getSense1() != 0 ){
			Expression e1 = (Expression) e.list.getLast();
			if( e1.index == 1 ){
				Concept cnc;
				for( cnc = e.ass.getFirst(); cnc != null; cnc = e.ass.getNext() ){
					ass.con( cnc ).con( 56 );
					ass.clear( e.ass, 45 );
					ass.regain();
					controlMemory( oMem, list );
					}
				}
			else
				ass.clear( e.ass );
			}
		else
			ass.clear( e.ass );
		e.ass = null;
		if( yields1() == false )
			return false;
		controlMemory( oMem );
		}
	}
	if( virtual == true )
		return true;
	else return derive( false );
	}

	
	/**
	 * Starts from the first operand's result and narrows it by each later one; any failing operand
	 * fails the node. With a last operand that has sense1 set and ends in an ellipsis, a new
	 * result keeps, for each concept of that operand, what the current result holds under it.
	 */
	boolean executeEquality( Association context ) throws IOException
	{
	Expression e0 = (Expression) list.getFirst();
	if( e0.execute( context ) == false )
		return false;
	ass = e0.ass;
	e0.ass = null;

	Long1
		oMem = Memory.init();

	for( Expression e = (Expression) list.getNext(); e != null; e = (Expression) list.getNext() ){

		if( e.execute( context ) == false ){
			ass = null;
			return false;
			}
		if( list.hasNext() == false && e.ass.getSense1() != 0 ){
			Expression e1 = (Expression) e.list.getLast();
			if( e1.index == 1 ){
				Association ass1 = new Association();
				Concept cnc;
				Long1
					oMem1 = Memory.init();

				for( cnc = e.ass.getFirst(); cnc != null; cnc = e.ass.getNext() ){
					ass.con( cnc ).con( 56 );
					if( ass.has() == true ){
						ass1.con( cnc ).con( 56 );
						ass1.set( ass, 45 );
						ass1.regain();
						}
					ass.regain();
						controlMemory( oMem1, ass, ass1, list );
					}

				ass = ass1;
				}
			else
				ass = ass.get( e.ass );				// multi-Attribute
			}
		else
			ass = ass.get( e.ass );				// multi-Attribute

		e.ass = null;
		if( yields1() == false )
			return false;
		controlMemory( oMem, list );
		}

	if( virtual == true )
		return true;
	else return derive( false );
	}


	/**
	 * A comma list unites its items in the context while virtual; otherwise it unites them without
	 * context and classes the set into the context.
	 */
	boolean executeComma( Association context ) throws IOException
	{
	if( virtual == true )
		return executeBracket( context );
	return executeBrace( context );
	}




	/**
	 * Error at begin, prefixed with this expression's text.
	 */
	void warnErr( String s )
	{
	StringBuffer sb = new StringBuffer();

	toStringBuffer( sb );
	if( s.length() > 0 ){
		sb.append( " - " );
		sb.append( s );
		}
	new Error( stm, begin, sb.toString() );
	}

	void warnErr0( String s )
	{
	new Error( stm, begin, s );
	}

	/**
	 * Error placed at end, after the expression.
	 */
	void warnErr1( String s )
	{
	new Error( stm, end, s );
	}

	void warnErr( String s, int position )
	{
	new Error( stm, position, s );
	}

	void warnFail0( String s )
	{
	new Failure( stm, begin, s );
	}

	void warnFail1( String s )
	{
	new Failure( stm, end, s );
	}

	void warnFail( String s, int position )
	{
	new Failure( stm, position, s );
	}

	void warnFail( String s )
	{
	StringBuffer sb = new StringBuffer();

	toStringBuffer( sb );

	if( s.length() > 0 ){
		sb.append( " - " );
		sb.append( s );
		}
	new Failure( stm, begin, sb.toString() );
	}


	/**
	 * Failure whose text is this node's eContext chain, then the node's text, then the message.
	 */
	void warnFail( Expression eContext, String s )
	{
	StringBuffer sb = new StringBuffer();

	contextToStringBuffer( sb );
	toStringBuffer( sb );

	if( s.length() > 0 ){
		sb.append( " - " );
		sb.append( s );
		}
	new Failure( stm, begin, sb.toString() );
	}

	/**
	 * Failure text "context:expr look operand - s".
	 */
	void warnFail( char look, Expression e, String s )
	{
	StringBuffer sb = new StringBuffer();

	contextToStringBuffer( sb );
	toStringBuffer( sb );
	sb.append( " " + look + " " );
	e.toStringBuffer( sb );

	if( s.length() > 0 ){
		sb.append( " - " );
		sb.append( s );
		}
	new Failure( stm, begin, sb.toString() );
	}

	/**
	 * Failure text "context:expr s0(item, item)  - s".
	 */
	void warnFail( String s0, DataList list, String s )
	{
	StringBuffer sb = new StringBuffer();
	Expression e;
	 
	contextToStringBuffer( sb );
	toStringBuffer( sb );
	sb.append( s0 );
	sb.append( "(" );
	for( e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() ){
		e.toStringBuffer( sb, false );
		if( list.hasNext() == true )
			sb.append( ", ");
		}
	sb.append( ") " );
	if( s.length() > 0 ){
		sb.append( " - " );
		sb.append( s );
		}
	new Failure( stm, begin, sb.toString() );
	}


	void contextToStringBuffer( StringBuffer sb )
	{
	Expression e;
	DataList leContext = new DataList();

	boolean b = true;

	// Walks the eContext chain and prints it outermost first, skipping empty parts other than the
	// outermost. The walk moves a copy, so eContext stays for later reports.
	Expression ec = eContext;
	while( ec != null ){
		leContext.insert( ec );
		ec = ec.eContext;
		}
	for
	(
	e = (Expression) leContext.getFirst();
	e != null;
	e = (Expression) leContext.getNext()
	){

		// The first expression of the chain is always printed, and each printed part is followed
		// by ':'. For a chain a then b the text is "a:b:".
		if( b )
			 b = false;
		else if( e.index == -10 )
			continue;

		e.toStringBuffer( sb );
		sb.append( ":" );
		}
	}


	/**
	 * Succeeds when ass holds something. Otherwise it clears ass and frees the inner results;
	 * unless feature is exactly 128, it also reports a Failure without the context chain.
	 */
	boolean yields() throws IOException
	{
	if( ass != null && ass.has() == true )
		return true;

	ass = null;
	if( feature != 128 )
		warnFail( "" );
	freeInnerExpression();
	return false;
	}


	/**
	 * Same as yields, but the reported Failure includes the eContext chain.
	 */
	boolean yields1() throws IOException
	{
	if( ass != null && ass.has() == true )
		return true;

	ass = null;
	if( feature != 128 )
		warnFail( eContext, "" );
	freeInnerExpression();
	return false;
	}


	/**
	 * The first two forms pass this node's result and the extra association to Memory.control.
	 */
	void controlMemory( Long1 oMem ) throws IOException
	{
	Memory.control( oMem, db.base, ass );
	}


	void controlMemory( Long1 oMem, Association ass1 ) throws IOException
	{
	Memory.control( oMem, db.base, ass, ass1 );
	}


	/**
	 * Does nothing until Memory reports the budget filled. Then it stores the database, this
	 * result and every child's pending result, and optimizes. The store pass walks a clone of the
	 * list, while callers such as executeStatement are part way through their own getNext() walk
	 * of that list.
	 */
	void controlMemory( Long1 oMem, DataList list ) throws IOException
	{
	if( Memory.filled( oMem ) == false )
		return;

	db.store();
	if( ass != null )
		ass.store();

	DataList list1 = (DataList) list.clone();
	Expression e1;
	for
	(
	e1 = (Expression) list1.getFirst();
	e1 != null;
	e1 = (Expression) list1.getNext()
	)
		if( e1.ass != null )
			e1.ass.store();
	Memory.optimize( oMem );
	}


	void controlMemory( Long1 oMem, Association ass1, DataList list ) throws IOException
	{
	if( Memory.filled( oMem ) == false )
		return;

	db.store();
	if( ass != null )
		ass.store();

	if( ass1 != null )
		ass1.store();
	DataList list1 = (DataList) list.clone();
	Expression e1;
	for
	(
	e1 = (Expression) list1.getFirst();
	e1 != null;
	e1 = (Expression) list1.getNext()
	)
		if( e1.ass != null )
			e1.ass.store();
	Memory.optimize( oMem );
	}


	void controlMemory( Long1 oMem, Association ass1, Association ass2, DataList list ) throws IOException
	{
	if( Memory.filled( oMem ) == false )
		return;

	db.store();
	if( ass != null )
		ass.store();

	if( ass1 != null )
		ass1.store();
	if( ass2 != null )
		ass2.store();
	DataList list1 = (DataList) list.clone();
	Expression e1;
	for
	(
	e1 = (Expression) list1.getFirst();
	e1 != null;
	e1 = (Expression) list1.getNext()
	)
		if( e1.ass != null )
			e1.ass.store();
	Memory.optimize( oMem );
	}


	/**
	 * Drops this node's result and, recursively, every child's.
	 */
	void freeInnerExpression()
	{
	ass = null;
	for( Expression e = (Expression) list.getFirst(); e != null; e = (Expression) list.getNext() )
		e.freeInnerExpression();
	}


	public String toString()
	{
	StringBuffer sb = new StringBuffer();
	toStringBuffer( sb );
	return sb.toString();
	}


	void toStringBuffer( StringBuffer sb )
	{

	toStringBuffer( sb, true );
	}

	void toStringBuffer( StringBuffer sb, boolean b )
	{
	Expression e;
	String sList = null;

	if( b )
		b = false;

	if( index == -10 )
		return;

	// Rebuilds source-like text. Functions and procedures print "$type name(", and bracket, brace
	// and parenthesis lists print their opening character; all of these, and commas, separate
	// items with ", ". Spaces join with blanks, except before an ellipsis, and parenthesis terms
	// with a blank. A describing '=' or '~' prints " = " with blanks, and other kinds print the
	// copula character itself.
	if( list.isEmpty() == false || index == -4 || index == -5 ){
		if( index == -5 || index == -4 ){
			sb.append( '$' );
			if( type != null )
				sb.append( type ).append( " " );
			sb.append( sname );
			sb.append( copula.look );
			sList = ", ";
			}
		else{
			if( index == 8 || index == 7 || index == 9 ){
				sb.append( copula.look );
				sList = ", ";
				}
			else if( index == 24 )
				sList = ", ";
			}

		e = (Expression) list.getFirst();
		// A function's first item is its own name, already written above.
		if( index == -5 )
			e = (Expression) list.getNext();
		if( e != null )
			e.toStringBuffer( sb, b );

		while( list.hasNext() ){
			e = (Expression) list.getNext();
			char look = copula.look;
			if( sList != null )
				sb.append( sList );
			else if( index == 6 ){
				if( e.index != 1 )
					sb.append( " " );
				}
			else if( index == 12 )
				sb.append( " " );
			else if( !((index == 23 || index == 22) && (feature & 0x80) != 0) )
				sb.append( look );
			else
				sb.append( " " ).append( look ).append( " " );
			e.toStringBuffer( sb, b );
			}

		if( copula.look == '[' )
			sb.append( ']' );
		else if( copula.look == '{' )
			sb.append( '}' );
		else if( copula.look == '(' )
			sb.append( ')' );
		return;
		}

	// Specifics print "$type name", with the name in double quotes when the source token ended
	// with a quote; other leaves print their source span.
	if( index <= 0 ){
		sb.append( '$' );
		if( type != null )
			sb.append( type ).append( " " );

		if( end != 0 && (text.charAt( end - 1 ) == '"' || text.charAt( end - 1 ) == '\'') ){
			sb.append( '"' );
			if( cnc != null )
				sb.append( cnc.toString() );
			else if( sname != null )
				sb.append( sname );
			sb.append( '"' );
			}
		else if( cnc != null )
			sb.append( cnc.toString() );
		else if( sname != null )
			sb.append( sname );
		return;
		}

	sb.append( text.substring( begin, end ) );
	}


	String string()
	{
	return text.substring( begin, end );
	}


	/**
	 * First occurrence of s at or after begin, or -1 if there is none.
	 */
	int position( String s )
	{
	return text.indexOf( s, begin );
	}

	}
