/*
 * Builds an error record for a failed statement or session step and appends it to error lists. The
 * inherited equip fills in its fields. The three statement constructors add the record to both a
 * session list and a statement list, and go through the root statement when one is set. The four
 * session constructors add it to the session's list only. Every constructor that takes an
 * exception splits the exception's text into a name and an ident.
 */
package sav.z;

import java.io.File;

/**
 *  Share information about an error, it will store to the session and statement.
 *
 */
public class Error extends Warning
{
    Error(Statement s, int cStat)
    {
        equip("Error", s, cStat, null);

        // A nested statement reports to its root, so the root's session list and the root's own
        // list receive the error, not the statement's lists.
        if (s.root != null)
        {
            s.root.ss.errList.add(this);
            s.root.errList.add(this);
        }
        else
        {
            s.ss.errList.add(this);
            s.errList.add(this);
        }
    }

    Error(Statement s, int cStat, String sIdent)
    {
        equip("Error", s, cStat, sIdent);

        if (s.root != null)
        {
            s.root.ss.errList.add(this);
            s.root.errList.add(this);
        }
        else
        {
            s.ss.errList.add(this);
            s.errList.add(this);
        }
    }

    Error(Exception e, Statement s, int cStat)
    {
        String sClass = e.toString();
        // Only the first colon splits. For example, "java.io.IOException: disk full" gives the
        // name "java.io.IOException" and the ident " disk full", leading space kept. With no
        // colon, the whole text becomes the name and the ident is null.
        int colon = sClass.indexOf(':');

        if (colon >= 0)
            equip(sClass.substring(0, colon), s, cStat, sClass.substring(colon+1));
        else
            equip(sClass, s, cStat, null);

        if (s.root != null)
        {
            s.root.ss.errList.add(this);
            s.root.errList.add(this);
        }
        else
        {
            s.ss.errList.add(this);
            s.errList.add(this);
        }
    }

    Error(Session s, int cProg, int cStat, String sIdent)
    {
        // pSource, fData and pData here are this object's own fields, not parameters, so equip
        // gets whatever they hold at this point.
        equip(s, "Error", pSource, fData, pData, cProg, cStat, sIdent);
        s.errList.add(this);
    }

    Error(Session s, Exception e, int cProg, int cStat)
    {
        String sClass = e.toString();
        int colon = sClass.indexOf(':');

        if (colon >= 0)
            equip(s, sClass.substring(0, colon), pSource, fData, pData, cProg, cStat, sClass.substring(colon+1));
        else
            equip(s, sClass, pSource, fData, pData, cProg, cStat, null);

        s.errList.add(this);
    }

    Error(Session s, int pSource, File fData, int pData, int cProg, int cStat, String sIdent)
    {
        // The caller supplies the source position and data file here, and the name is fixed to
        // "Error".
        equip(s, "Error", pSource, fData, pData, cProg, cStat, sIdent);
        s.errList.add(this);
    }

    Error(Session s, Exception e, int pSource, File fData, int pData, int cProg, int cStat)
    {
        String sClass = e.toString();
        int colon = sClass.indexOf(':');

        if (colon >= 0)
            equip(s, sClass.substring(0, colon), pSource, fData, pData, cProg, cStat, sClass.substring(colon+1));
        else
            equip(s, sClass, pSource, fData, pData, cProg, cStat, null);

        s.errList.add(this);
    }

}
