/*
 * Builds a failure record and appends it to failure lists, just as Error does with error lists.
 * The inherited equip fills in its fields. Statement constructors register on the session and
 * statement lists, through the root statement when one exists. Session constructors register on
 * the session list only. Exception text is split at its first colon into a name and an ident.
 */
package sav.z;

import java.io.File;

/**
 *  Share information about a failure, it will store to the session and statement.
 *
 */
public class Failure extends Warning
{

    Failure(Statement s, int cStat)
    {
        equip("Failure", s, cStat, null);

        // A statement with a root reports to the root and the root's session, so failures gather
        // at the top statement.
        if (s.root != null)
        {
            s.root.ss.failList.add(this);
            s.root.failList.add(this);
        }
        else
        {
            s.ss.failList.add(this);
            s.failList.add(this);
        }
    }

    Failure(Statement s, int cStat, String sIdent)
    {
        equip("Failure", s, cStat, sIdent);

        if (s.root != null)
        {
            s.root.ss.failList.add(this);
            s.root.failList.add(this);
        }
        else
        {
            s.ss.failList.add(this);
            s.failList.add(this);
        }
    }

    Failure(Exception e, Statement s, int cStat)
    {
        // Throwable text has the form "class: message". For "java.lang.IllegalStateException:
        // closed" the name is the class and the ident is " closed". A message-less exception has
        // no colon here, so its ident is null.
        String sClass = e.toString();
        int colon = sClass.indexOf(':');

        if (colon >= 0)
            equip(sClass.substring(0, colon), s, cStat, sClass.substring(colon+1));
        else
            equip(sClass, s, cStat, null);

        if (s.root != null)
        {
            s.root.ss.failList.add(this);
            s.root.failList.add(this);
        }
        else
        {
            s.ss.failList.add(this);
            s.failList.add(this);
        }
    }



    Failure(Session s, int cProg, int cStat, String sIdent)
    {
        // This object's pSource, fData and pData fields stand in for the source position and data
        // file that the longer constructor takes as parameters.
        equip(s, "Failure", pSource, fData, pData, cProg, cStat, sIdent);
        s.failList.add(this);
    }

    Failure(Session s, Exception e, int cProg, int cStat)
    {
        String sClass = e.toString();
        int colon = sClass.indexOf(':');

        if (colon >= 0)
            equip(s, sClass.substring(0, colon), pSource, fData, pData, cProg, cStat, sClass.substring(colon+1));
        else
            equip(s, sClass, pSource, fData, pData, cProg, cStat, null);

        s.failList.add(this);
    }

    Failure(Session s, int pSource, File fData, int pData, int cProg, int cStat, String sIdent)
    {
        // The only difference from the shorter session constructor is that the caller gives the
        // source position and data file explicitly.
        equip(s, "Failure", pSource, fData, pData, cProg, cStat, sIdent);
        s.failList.add(this);
    }

    Failure(Session s, Exception e, int pSource, File fData, int pData, int cProg, int cStat)
    {
        String sClass = e.toString();
        int colon = sClass.indexOf(':');

        if (colon >= 0)
            equip(s, sClass.substring(0, colon), pSource, fData, pData, cProg, cStat, sClass.substring(colon+1));
        else
            equip(s, sClass, pSource, fData, pData, cProg, cStat, null);

        s.failList.add(this);
    }

}
