package sav.z;

import java.io.File;

import sav.outfit.DataList;
import sav.outfit.Fielder;
import sav.outfit.Lexis;

/**
 *	a Z statement.
 */
public class Statement implements Lexis {
    /**
     * One statement spanning begin to end of text. Analysis parses that span into expression.
     */
    Session ss;
    Statement root;
    String text, rightExpress;
    int begin, end;
    int pos; // analyse pointer
    Expression expression, express;
    Copula copula;
    int iLine, pSource, pData;
    String sNewBase;
    File fData;
    ZProcedure proc;
    DataList errList = new DataList(), failList = new DataList();
    boolean modify;
    Script scr;

    /** no root, begin at 0 */
    Statement(String text) {
        this(text, 0);
    }

    /** root, calculated begin */
    Statement(Statement root, int pSource, File fData, int pData,
            int iLine, String line,
            int pos) {
        this(pSource, fData, pData, line, pos);
        this.root = root;
        setLineNumber(iLine);
    }

    Statement(int pSource, File fData, int pData, String text, int pos) {
        this.text = text;
        this.pos = pos;
        this.fData = fData;
        this.pData = pData;
        this.pSource = pSource;
        begin = pos;
        // end is the next field position after begin, or the end of text if there is none.
        Fielder f = new Fielder(text, begin);
        if (f.hasNext()) {
            end = f.nextPos();
        } else {
            end = text.length();
        }
    }

    /** no root, given begin and line */
    Statement(int iLine, String line, int begin) {
        this(line, begin);
        setLineNumber(iLine);
    }

    /** no root, calculated end */
    Statement(String text, int pos) {
        this.text = text;
        this.pos = pos;
        begin = pos;
        // end is the next field position after begin, or the end of text if there is none.
        Fielder f = new Fielder(text, begin);
        if (f.hasNext()) {
            end = f.nextPos();
        } else {
            end = text.length();
        }
    }

    /**
     * analyzes the statement.
     *
     * @param ss the Session
     */
    void analyse(Session ss) {
        // Analyses with no context expression and feature 128.
        analyse(ss, null, 128);
    }

    /**
     * analyzes the statement.
     *
     * @param ss the Session
     * @param eContext context (Expression)
     * @param feature context feature
     */
    void analyse(Session ss, Expression eContext, int feature) {
        this.ss = ss;
        // Only a statement without a root sets and later clears ss.curStm. Nested statements leave
        // the outer one current.
        if (root == null) {
            ss.curStm = this;
        }
        expression = null;
        rightExpress = null;
        // reset error reports
        errList = new DataList();
        express = new Expression(this);
        copula = new Copula(this);
        // An expression with index 1 to 5 that is not followed by copula 6 is wrapped with a
        // copula 6 placed at its end.
        if (express.index <= 5 && express.index >= 1
                && copula.index != 6) {
            express = new Expression(this,
                    new Copula(text, express.end, 6, ' '),
                    express);
        }
        // Parses until the ';' copula. A stray copula 25 is reported and skipped by reading the
        // next copula.
        while (copula.look != ';') {
            if (copula.index == 25) {
                new Error(this, copula.position,
                        "Unexpected '" + copula.look + "' right separator");
                copula = new Copula(this);
                continue;
            }
            parse(express, copula);
        }
        // Assigned only after parsing, so isAnalyzed and isEmpty see null until analysis
        // completes.
        expression = express;
        expression.construe(eContext, feature);
        // A modifying statement without scriptModify gets index -10, which makes isEmpty true and
        // execute a no-op.
        if (modify && !ss.scriptModify) {
            expression.warnErr0("Description for non-modifiable database");
            expression.index = -10;
        }
        // reset ss.statement
        if (root == null) {
            ss.curStm = null;
        }
    }

    /**
     * more analyse steps
     * <br>called by analyse or by itself.
     * @param express0 left Expression
     * @param copula0 copula
     */
    void parse(Expression express0, Copula copula0) {
        // right subexpression
        express = new Expression(this);
        // right copula
        copula = new Copula(this);

        // expression with type only
        if (express.index <= 5 && express.index >= 1
                && copula0.index != 6
                && copula.index != 6) {
            express = new Expression(this,
                    new Copula(text, express.end, 6, ' '),
                    express);
        }

        // double dividers
        if (copula.index == 16 && copula.index == copula0.index
                && express0.index != -10
                && express.index != -10) {
            // A second consecutive 16 divider is reported and turned into 15 with ':', so parsing
            // carries on.
            new Error(this, copula.position, "Unexpected '/' divider");
            copula.index = 15;
            copula.look = ':';
        }

        // analyze subexpressions
        switch (copula0.index) {
            // Copulas 7 to 9 open a group. Everything up to a copula of index 25 or more, meaning
            // a right separator or ';', belongs inside it.
            case 7:
            case 8:
            case 9:
                while (copula.index < 25) {
                    parse(express, copula);
                }
                // A group ended by ';' is unclosed, and end is cut back to that position.
                // Otherwise the right separator must be one or two code points above the left one,
                // for example 91 matching 93.
                if (copula.look == ';') {
                    new Error(this, copula0.position,
                            "Unclosed " + copula0.look + " left separator");
                    end = copula.position;
                } else if (((char) (copula0.look + 2)) != copula.look
                        && ((char) (copula0.look + 1)) != copula.look) {
                    // left separators show corresponding right separators
                    new Error(this, copula.position,
                            "Inconsistent " + copula.look + " right separator");
                }
                // terminate sub expression
                if (express.index < 24) {
                    // The group's content is closed with a copula 24 ',' unless it is already at
                    // 24 or above.
                    express = new Expression(this,
                            new Copula(text, express.end, 24, ','),
                            express);
                }
                // concat sub expressions
                express = new Expression(this,
                        express0,
                        copula0,
                        express);
                // Moves end past the right separator character. This is not done for ';'.
                if (copula.look != ';') {
                    express.end++;
                }
                copula = new Copula(this);
                break;
            default:
                // recursively analyze right expressions
                while (copula0.index > copula.index) {
                    parse(express, copula);
                }
                // concat expressions
                express = concat(express0, copula0, express);
                break;
        }
    }

    /**
     * concat expressions.
     *
     * @param express0 left Expression
     * @param copula copula
     * @param express right Expression
     */
    Expression concat(Expression express0, Copula copula, Expression express) {
        // The same copula as the left expression appends to it, so a chain like a,b,c stays one
        // flat list.
        if (express0.index == copula.index) {
            express0.add(copula, express);
            return express0;
        }
        // The same copula as the right expression prepends the left one after retyping the first
        // entry.
        if (copula.index == express.index) {
            express.list.getFirst();
            express.list.setType(copula.look);
            express.insert(express0);
            return express;
        }
        return new Expression(this, express0, copula, express);
    }

    /**
     * returns true if the Statement is already analyzed.
     *
     * @param ss the Session
     */
    boolean isAnalyzed(Session ss) {
        // The result counts as analyzed only for the session that did the analysis.
        if (expression != null && this.ss == ss) {
            return true;
        }
        return false;
    }

    /**
     * executes the statement.
     *
     * @param ss the Session
     */
    void execute(Session ss) throws ZException {
        // Statements with no expression or with index -10 do nothing.
        if (isEmpty()) {
            return;
        }
        failList = new DataList(); // reset failures
        ss.curStm = this;
        Runtime.getRuntime().gc();
        try {
            expression.executeStatement();
        } catch (ZException ze) {
            // Each handler regains its state before the exception is rethrown. ss.curStm stays set
            // on failure and is cleared only on success.
            ss.dbh.regain();
            ss.vh.regain();
            ss.spec.regain();
            throw ze;
        }
        ss.curStm = null;
    }

    /**
     * returns true if no Expression is analyzed.
     */
    public boolean isEmpty() {
        if (expression == null || expression.index == -10) {
            return true;
        }
        return false;
    }

    /**
     * returns the begin of the expression part.
     */
    public int expressBegin() {
        // Without an expression both bounds are begin, so express() returns "".
        if (expression == null) {
            return begin;
        }
        return expression.begin;
    }

    /**
     * returns the end of the expression part.
     */
    public int expressEnd() {
        if (expression == null) {
            return begin;
        }
        return expression.end;
    }

    /**
     * returns the expression part.
     */
    public String express() {
        return text.substring(expressBegin(), expressEnd());
    }

    /**
     * returns the begin.
     */
    public int begin() {
        return begin;
    }

    /**
     * returns the end.
     */
    public int end() {
        return end;
    }

    /**
     * returns the Statement text area.
     */
    public String toString() {
        return text.substring(begin(), end());
    }

    /**
     * returns the Statement as text.
     */
    String getText() {
        return text;
    }

    /**
     * returns the expression index.
     */
    int index() {
        return expression.index;
    }

    /**
     * returns true if the expression has a copula.
     */
    boolean hasCopula() {
        if (expression.copula != null) {
            return true;
        }
        return false;

    }

    /**
     * sets the line number.
     *
     * @param iLine the line number
     */
    void setLineNumber(int iLine) {
        this.iLine = iLine;
    }

    /**
     * returns the line number.
     */
    public int getLineNumber() {
        return iLine;
    }

    File getFData() {
        return fData;
    }

    int getPData() {
        return pData;
    }

    /**
     * returns the analyzed expression.
     */
    public String rightExpression() {
        // The cached text is reset by analyse.
        if (rightExpress != null) {
            return rightExpress;
        }
        if (expression == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        expression.toStringBuffer(sb);
        rightExpress = sb.toString();
        return rightExpress;
    }

    /**
     * returns true if the statement has any errors or failures.
     */
    public boolean hasWarnings() {
        if (hasErrors() || hasFailures()) {
            return true;
        }
        return false;
    }

    /**
     * returns true if the statement has any errors.
     */
    public boolean hasErrors() {
        return !errList.isEmpty();
    }

    /**
     * returns true if the statement has any failures.
     */
    public boolean hasFailures() {
        return !failList.isEmpty();
    }

    /**
     * returns all Warnings --> errors and failures.
     */
    public Warning[] warnings() {
        // Errors come first, then failures. The array is sized from both counts.
        int i, l = countWarnings();
        Warning[] sa = new Warning[l];
        Error errors[] = errors();
        l = errors.length;
        i = 0;
        int j;
        for (j = 0; j < l; j++) {
            sa[i++] = errors[j];
        }
        Failure failures[] = failures();
        l = failures.length;
        for (j = 0; j < l; j++) {
            sa[i++] = failures[j];
        }
        return sa;
    }

    /**
     * returns all Errors.
     */
    public Error[] errors() {
        int i, l;
        l = errList.size();
        Error[] sa = new Error[l];
        Error error;
        // Walks the list cursor, which moves errList's current position.
        error = (Error) errList.getFirst();
        for (i = 0; i < l; i++) {
            sa[i] = error;
            error = (Error) errList.getNext();
        }
        return sa;
    }

    /**
     * returns all Failures.
     */
    public Failure[] failures() {
        int i, l;
        l = failList.size();
        Failure[] sa = new Failure[l];
        Failure failure;
        failure = (Failure) failList.getFirst();
        for (i = 0; i < l; i++) {
            sa[i] = failure;
            failure = (Failure) failList.getNext();
        }
        return sa;
    }

    /**
     * returns the count of all Warnings --> errors and failures.
     */
    int countWarnings() {
        return countErrors() + countFailures();
    }

    /**
     * returns the count of all Errors.
     */
    int countErrors() {
        return errList.size();
    }

    /**
     * returns the count of all Failures.
     */
    int countFailures() {
        return failList.size();
    }
}
