/*
 * Wraps one Association as a concept store, held in memory or in a file, and builds on it the
 * operations a session runs: opening and saving, selecting and inserting objects and classes,
 * adding and removing relations, keeping schema records under $Content, $Column and $Attribute,
 * and checking user access. Methods steer the shared base by stepping in with con, reading or
 * writing there, and stepping back with uncon or regain, so the order of these calls matters to
 * every later call. Loops over many concepts pass a marker from Memory.init to Memory.control
 * after each step. When the def field is set, selects add matched concepts to it, and the access
 * field keeps the last right computed.
 */
package sav.z;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import sav.outfit.DataList;
import sav.outfit.Lexis;
import sav.outfit.Long1;

/**
 * One instance per base; ss holds the Session passed to every constructor, and insertPObject and
 * deletePObject use it to reach persistent objects and to report failures.
 */
class DataBase implements Lexis {
   Session ss;
   /**
    * Built without a file by the one-argument constructor and from an absolute file path by the
    * others; every operation below works through it.
    */
   Association base; // $-Base
   boolean external;
   /**
    * Path as given, with .ass appended when it has no dot; it stays empty for the in-memory base,
    * and getPath returns it unchanged.
    */
   String path;
   /**
    * When non-null, selects add the concepts they match to it, and selectClass replaces it with
    * what the context holds for it.
    */
   Association def; // stores a default probable value
   /**
    * Set by access and access2 to the value from User.access or a User constant, or to -10 when no
    * role is found.
    */
   int access; // defines an access rights

   /**
    * Normalizes a path: an empty path comes back empty, a path without any dot gets .ass, and a
    * relative path is joined to rootPath with a slash rather than resolved against the working
    * directory. A dot anywhere, even in a directory name, stops the extension from being added.
    * For example root C:\db and path x give C:\db/x.ass, which the Windows step turns into
    * C:/db/x.ass.
    */
   static String absolutePath(String rootPath, String path) {
      if ( path.length() == 0 ) return path;
      if ( path.indexOf('.') < 0 ) path += ".ass"; // add default extension
      File f = new File( path );
      String absPath;
      if ( f.isAbsolute() ) 
         absPath = f.getAbsolutePath();
      else
         absPath = rootPath + "/" + f.getPath();
      // Only a backslash separator is rewritten, so on both kinds of system the returned path uses
      // forward slashes.
      if ( File.separatorChar == '\\' ) // change for Windows
         return absPath.replace('\\','/');
      else
         return absPath;
   }
   
   // Constructors
   DataBase( Session s ){
      // In-memory base: path stays empty and the Association is made without a file, unlike every
      // other constructor, which passes a path and a mode.
      ss = s;
      path = "";
      base = new Association(); // internal base:
   }

   /**
    * Chains to the four-argument form with root "." and modify true.
    */
   DataBase( Session s, String path ) throws IOException {
      this( s, path, true );
   }

   /**
    * Root "." is made absolute in the four-argument constructor, so a relative path here is
    * resolved against the current directory.
    */
   DataBase( Session s, String path, boolean modify ) throws IOException {
      this( s, ".", path, modify );
   }

   DataBase( Session s, String rootPath, String path ) 
      throws IOException {
      // Defaults modify to true, so the base opens writable.
      this( s, rootPath, path, true );
   }
   
   DataBase( Session s, String rootPath, String path, boolean modify ) 
      throws IOException {
         // Unlike absolutePath, this keeps path in the system's own form and makes the root
         // absolute through File before joining, with no slash rewriting. For root "." and path
         // data, run in /home/u, the base receives /home/u/./data.ass while path holds data.ass.
         ss = s;
         // Same extension rule as absolutePath: only a path without any dot gets .ass.
         if ( path.indexOf('.') < 0 ) path += ".ass"; // add default extension
         File f = new File( path );
         // Stored before any root is prefixed, so getPath reports the path relative to the root.
         this.path = f.getPath(); // for '/' as separatorChar
         String absPath;
         if ( f.isAbsolute() ) {
            absPath = f.getAbsolutePath();
         }
         else {
            f = new File( rootPath );
            rootPath = f.getAbsolutePath();
            absPath = rootPath + "/" + this.path;
         }
         // modify is passed on to the Association; open later reads it back through isModifiable
         // to reopen in the same mode.
         base = new Association( absPath, modify ); // external $-base
   }

   /**
    * Reopens in the mode the base already has, while openModify and openUse force writable and
    * read-only.
    */
   void open() throws IOException {
      base.open( base.isModifiable() ); // stores what was written before reopening
   }

   void openModify() throws IOException {
      base.open( true );
   }

   void openUse() throws IOException {
      base.open( false );
   }

   /**
    * Order matters: persistent objects are removed while their entries can still be read from the
    * base, then the file is deleted and reopened writable and empty.
    */
   void openNew() throws IOException {
      deletePObjects();
      base.delete();
      base.open( true );
   }

   void close() throws IOException {
      base.close();
   }

   /**
    * Walks the 45 concepts under 58, PObject.MARK and 33 and rebuilds each full name as MARK, a
    * space and the concept's text, the same form insertDenClass1 tests with startsWith. The
    * closing regain undoes the three con calls.
    */
   void deletePObjects() throws IOException { // delete all POs
      base.con( 58 );
      base.con( PObject.MARK );
      base.con( 33 );
      for ( Concept c = base.getFirst(45); c != null; 
      c = base.getNext(45) ) {
         deletePObject( PObject.MARK + " " +c.toString() );
      }
      base.regain();
   }

   void save() throws IOException {
      base.save();
   }

   void store() throws IOException {
      base.store();
   }

   /**
    * Used below after a chain of con calls to return the base to where the method began.
    */
   void regain() {
      base.regain();
   }

   boolean isModifiable() {
      return base.isModifiable();
   }

   /**
    * Relative form given to the constructor; getAbsolutePath asks the base instead.
    */
   String getPath() {
      return path;
   }

   String getAbsolutePath() {
      return base.getAbsolutePath();
   }

   File getFile() {
      return base.getFile();
   }

///////////////////////////////////////////////////////////////

   Association getBase() {
      return base;
   }

   /**
    * Without a context, one new concept from createNewConcept is set into aa. With a context, each
    * 56 concept of it gets its own new concept, created in base under that concept and 56, and aa
    * records it under 56, so a context of three concepts yields three new objects. The result is
    * true in both cases.
    */
   boolean insertNewObject( Association context, Association aa )
   throws IOException
   {
      if ( context == null ) {
         Concept cnc = base.createNewConcept();
         aa.set( cnc );
         return true;
      }
      Long1 oMem = Memory.init();
      for ( Concept cnc = context.getFirst(56); cnc != null; 
      cnc = context.getNext(56) ) {
         base.con( cnc ).con( 56 );
         Concept cnc1 = base.createNewConcept();
         // Steps back out of both levels entered by con(cnc).con(56) so the next context concept
         // starts from the same place.
         base.uncon().uncon();
         aa.setConnect( 56, cnc1 );
         Memory.control( oMem, base, aa, context );
      }
      return true;
   }

   // context = aNull && acontext = aNull (add nulls only in designation)
   // context = aNull && acontext = null (freeze context)
   // context = null && acontext = aNull (delete nulls from designation)
   // context = null && acontext = null
   Association selectAllObjects( Association context, Association acontext )
   throws IOException
   {
      // Only PN.aNull as context takes the first branch; any other context with an aNull acontext
      // takes the second, and every remaining case falls to the one-argument form with null, so a
      // real context is not used there.
      DataList lAss = new DataList();
      // Filters the 45 concepts under 58 by an entry with connection 58 and no value; when def is
      // set, the 58 connections of def found among the result are set back into def.
      if ( context == PN.aNull ) {
         lAss.add( 58, null );
         base.con( 58 );
         Association result = base.getBy( 45, lAss );
         if ( def != null ) {
            DataList lDef = new DataList();
            lDef.add( 58, def );
            Association def1 = base.getConnection( result, lDef );
            def.set( def1 );
         }
         // The con(58) is undone before the optional second filter, which runs at the base root.
         base.uncon();
         // A second aNull narrows the result to entries that also have a null 56 connection.
         if ( acontext == PN.aNull ) {
            lAss = new DataList();
            lAss.add( 56, null );
            result = base.getBy( result, 45, lAss );
         }
         return result;
      }
      // Selects by a null 56 connection, then removes what sits under "$" from the result, as the
      // one-argument form does.
      if ( acontext == PN.aNull ) {
         lAss.add( 56, null );
         Association result = base.getBy( 45, lAss );
         result.see( "$" );
         result.clear(); // delete background
         result.see(); // return from designation
         return result;
      }
      return selectAllObjects( null );
   }

   Association selectAllObjects( Association context ) 
   throws IOException
   {
      // With a null or aNull context the result is every 45 concept of the base, minus the "$"
      // background and empty designations; aNull also adds the 45 concepts found under 58.
      if ( context == null || context == PN.aNull ) {
         Association result = base.get( 45 );
         result.see( "$" );
         result.clear(); // delete background
         result.see(); // return from designation
         result.clear(""); // delete empty designations
         if ( context == PN.aNull ) {
            base.con( 58 );
            result.set( base, 45 );
            base.uncon();
         }
         return result;
      }
      // A real context is mirrored: each 56 concept that has a 56 connection in base maps to all
      // 45 concepts found there, and concepts without one are skipped with both positions stepped
      // back.
      Association result = new Association();
      for ( Concept cnc = context.getFirst(56); cnc != null; 
      cnc = context.getNext(56) ) {
         base.con( cnc );
         result.con( cnc );
         if ( !base.hasConnect(56) ) {
            base.uncon();
            result.uncon();
            continue;
         }
         base.con( 56 );
         result.setConnect( 56, base.get( 45 ) );
         // regain rather than uncon, because base was stepped in twice.
         base.regain();
         result.uncon();
         // def collects each context concept that contributed a result.
         if ( def != null ) def.set( cnc );
      }
      return result;
   }

   /**
    * Wraps the single concept cnc0 as a context and dispatches on cnc: a designation goes to
    * selectDesObject, anything else to selectDenObject and from there to selectClass; the result
    * is dropped.
    */
   void selectObj( Concept cnc0, Concept cnc )
   throws IOException {
      Association context = new Association();
      context.set( cnc0 );
      if ( cnc.isDesignation() ) selectDesObject( context, cnc );
      else selectDenObject( context, cnc );
   }

   Association selectDenObject( Association context, Concept cnc )
   throws IOException
   {
      Association aa = new Association();
      aa.set( cnc );
      return selectClass( context, aa );
   }

   /**
    * Without a context, cnc is looked up at the base root. With a context, the lookup repeats
    * under each 56 concept's 56 level, and whatever is found is nested in result at the same path.
    */
   Association selectDesObject( Association context, Concept cnc )
   throws IOException
   {
      Association result = new Association();
      if ( context == null || context == PN.aNull ) {
         selectDesObject1( cnc, result );
         return result;
      }
      Long1 oMem = Memory.init();
      for ( Concept cnc0 = context.getFirst(56); cnc0 != null; 
      cnc0 = context.getNext(56) ) {
         base.con( cnc0 ).con( 56 );
         result.con( cnc0 ); result.con( 56 );
         selectDesObject1( cnc, result );
         Memory.control( oMem, base, context, result );
         base.regain(); result.regain();
         // def collects each context concept visited, whether or not a match was found under it.
         if ( def != null ) def.set( cnc0 );
      }
      return result;
   }

   /**
    * A null cnc means the last 45 concept after see(37); otherwise cnc itself is looked up at
    * level 45. A find is set into result, and the return value says whether anything was found,
    * which insertDesObject uses to avoid inserting an entry twice.
    */
   boolean selectDesObject1( Concept cnc, Association result )
   throws IOException
   {
      Concept cnc1;
      if ( cnc == null ) {
         base.see( 37 );
         cnc1 = base.getLast(45);
      }
      else cnc1 = base.get( cnc, 45 );
      if ( cnc1 != null ) result.set( cnc1 );
      if ( cnc1 != null ) return true;
      else return false;
   }

   void insertObj( Concept cnc0, Concept cnc )
   throws IOException {
      Association context = new Association();
      context.set( cnc0 );
      if ( cnc.isDesignation() ) insertDesObject( context, cnc );
      else insertDenObject( context, cnc );
   }

   Association insertDenObject( Association context, Concept cnc )
   throws IOException
   {
      Association aa = new Association();
      aa.set( cnc );
      return insertClass( context, aa );
   }

   /**
    * Insert only if absent: a given cnc is inserted only when selectDesObject1 finds nothing,
    * while a null cnc always inserts a new numbered entry.
    */
   Association insertDesObject( Association context, Concept cnc )
   throws IOException
   {
      Association result = new Association();
      if ( context == null || context == PN.aNull ) {
         if ( cnc == null ) insertDesObject1( cnc, result );
         else {
            if ( !selectDesObject1( cnc, result ) ) {
               insertDesObject1( cnc, result );
            }
         }
         // Resets base after selectDesObject1 or insertDesObject1, both of which may call see(37)
         // on it.
         base.regain();
         return result;
      }
      Long1 oMem = Memory.init();
      for ( Concept cnc0 = context.getFirst(56); cnc0 != null; 
      cnc0 = context.getNext(56) ) {
         base.con( cnc0 );
         // A denotation parent is marked as a concept in base before its 56 level is entered, and
         // result gets the same mark when the context has a criterion.
         if ( cnc0.isDenotation() ) base.setConcept();
         base.con( 56 ); 
         result.con( cnc0 );
         if ( context.hasCriterion() ) result.setConcept();
         result.con( 56 );
         if ( cnc == null )insertDesObject1( cnc, result );
         else {
            if ( !selectDesObject1( cnc, result ) ) {
               insertDesObject1( cnc, result );
            }
         }
         base.regain(); result.regain();
         Memory.control( oMem, base, context, result );
      }
      return result;
   }

   /**
    * For a null cnc the new entry is the number after the last 45 concept found after see(37),
    * starting at 1 when there is none: last 7 gives 8. The chosen concept is set in both base and
    * result at their current positions.
    */
   void insertDesObject1( Concept cnc, Association result ) 
   throws IOException {
      Concept cnc1;
      if ( cnc == null ) {
         base.see( 37 );
         cnc1 = base.getLast(45);
         int number;
         if ( cnc1 == null ) number = 1;
         else number = cnc1.toInteger() + 1;
         cnc1 = new Concept( number );
      }
      else cnc1 = cnc;
      base.set( cnc1 );
      result.set( cnc1 );
   }

   /**
    * Queries base with aa's own category and sense plus 64 and -1.
    */
   Association selectClass( Association aa )
   throws IOException
   {
      return
      base.get(
         aa, aa.category, 64, aa.sense, -1
         ); // root only
   }

   /**
    * A null context is a plain base.get(aa). A context with both denotation and designation is
    * split: its denotation part goes through selectDenClass and its designation part through
    * selectDesClass, and the two results are merged. aNull is handled as a denotation-only
    * context.
    */
   Association selectClass( Association context, Association aa )
   throws IOException
   {
      if ( context == null ) return base.get( aa );
      Long1 oMem = Memory.init();
      Association result = new Association();
      if ( context.hasDenotation() || context == PN.aNull ) {
         if ( context.hasDesignation() ) {
            selectDenClass( context.getDenotation(), aa, result ); // remove $
            Memory.control( oMem, base, context, aa, result );
            Association result1 = selectDesClass( context, aa );
            result.set( result1 );
         }
         else { selectDenClass( context, aa, result ); }
      }
      else if ( context.hasDesignation() ) {
         result = selectDesClass( context, aa ); // remove STRING
      }
      Memory.control( oMem, base, context, aa, result );
      // def is replaced by what the context holds under 56 for def, with senses 120 and 120; aNull
      // is left out because it holds nothing real.
      if ( def != null && context != PN.aNull ) {
         def = context.get( def, 56, 
         120, 120
         );
      }
      return result;
   }

   /**
    * The loop stops at the first 56 concept of the context that is not a designation, so
    * designations must come first in the context's order. Context concepts with no 45 concept in
    * base are skipped; the others get base's match for aa, with aa's resolution, stored under the
    * same concept and 56 in result.
    */
   Association selectDesClass( Association context, Association aa )
   throws IOException
   {
      Association result = new Association();
      Long1 oMem = Memory.init();
      for ( Concept cnc = context.getFirst(56); 
      cnc != null && cnc.isDesignation();
      cnc = context.getNext(56) ) {
         base.con( cnc );
         if ( !base.hasConcept( 45 ) ) {
            base.uncon(); Memory.control( oMem, base, context, aa, result );
            continue;
         }
         result.con( cnc );
         base.con( 56 );
         result.con( 56 );
         Association ass1 = 
         base.get(
            aa, aa.category, 64, 
            aa.sense, -1, aa.resolution
            ); // root only
         result.set( ass1 );
         base.regain(); result.regain();
         Memory.control( oMem, base, context, aa, result );
      }
      return result;
   }

   /**
    * Each 45 concept of aa is matched by the two-argument selectDenClass1, and a miss skips it.
    * When aa is at a criterion the match joins result, and when aa continues through 56 the match
    * becomes the context, with sense 56, for that deeper level, so nested levels of aa are matched
    * depth first.
    */
   void selectDenClass( Association context, Association aa, Association result )
            throws IOException
            {
      Long1 oMem = Memory.init();
      for ( Concept cnc = aa.getFirst(45); cnc != null; 
      cnc = aa.getNext(45) ) {
         Association ass0 = selectDenClass1( context, cnc );
         if ( !ass0.has() ) {
            Memory.control( oMem, base, context, aa, result );
            continue;
         }
         // Steps aa into its current concept so hasCriterion and hasConnect test that concept; the
         // matching aa.uncon comes after the deeper level.
         aa.con();
         if ( aa.hasCriterion() ) {
            result.set( ass0 );
         }
         if ( aa.hasConnect(56) ) {
            aa.con( 56 );
            ass0.setSense(56);
            selectDenClass1( ass0, aa, result );
            aa.uncon();
         }
         aa.uncon();
         ass0 = null; // free
         Memory.control( oMem, base, context, aa, result );
      }
            }

   /**
    * Same steps as selectDenClass, calling itself for each deeper 56 level of aa.
    */
   void selectDenClass1( Association context, Association aa, Association result )
   throws IOException
   {
      Long1 oMem = Memory.init();
      for ( Concept cnc = aa.getFirst(45); cnc != null; 
      cnc = aa.getNext(45) ) {
         Association ass0 = selectDenClass1( context, cnc );
         if ( !ass0.has() ) {
            Memory.control( oMem, base, context, aa, result );
            continue;
         }
         aa.con();
         if ( aa.hasCriterion() ) {
            result.set( ass0 );
         }
         if ( aa.hasConnect(56) ) {
            aa.con( 56 );
            ass0.setSense(56);
            selectDenClass1( ass0, aa, result );
            aa.uncon();
         }
         aa.uncon();
         ass0 = null; // free
         Memory.control( oMem, base, context, aa, result );
      }
   }

   /**
    * A designation is looked up in base either as itself, for aNull, or built from the context's
    * 56 connection plus cnc's class meaning. Any other concept is looked up through its 58
    * entries: cnc1 keeps cnc only when base has a 45 entry under it, the 58 connections found
    * under 58 and cnc are collected with cnc's class meaning, and for aNull these plus cnc1 are
    * the result; otherwise they are matched against the context.
    */
   Association selectDenClass1( Association context, Concept cnc )
   throws IOException
   {
      Association result = null;
      if ( cnc.isDesignation() ) {
         // get STRING connections but only one
         result = new Association();
         if ( context == PN.aNull ) {
            result.set( cnc );
         }
         else {
            result.set( context, 56, 64, 0 );
            result.appendClassMean( // ignore category for STRING?
               cnc, 56, 0, true, false, null // sense , not-sense, new-obj 
               ); // root only
         }
         return base.get( result ); // root only
      }
      // get CONCEPT connections:
      Concept cnc1 = null;
      base.con( cnc );
      // cnc1 stays null when cnc has no 45 entry of its own, so later steps add cnc only when it
      // is a real entry.
      if ( base.hasConcept( 45 ) ) cnc1 = cnc;
      base.uncon();
      // Steps to 58 then cnc; the hasConnect test looks for a further 58 level there, and the
      // regain below undoes all of it.
      base.con( 58 ).con( cnc );
      // get all CONCEPT connections from the $: 
      //   for denotation like '1'=>2 firstly on the next level:
      Association ass1 = new Association();
      if ( base.hasConnect( 58 ) )
      {
         base.con( 58 );
         // def gathers base's content at this position before the class meaning is appended to
         // ass1.
         if ( def != null ) def.set( base );
         ass1.set( base );
         base.uncon();
         ass1.appendClassMean( // ignore category for STRING?
            cnc, 56, 0, true, false, null //sense , not-sense, new-obj
            ); // root only
      }
      base.regain();
      if ( context == PN.aNull ) {
         result = ass1;
         if ( cnc1 != null ) result.set( cnc1 );
         return result;
      }
      // Keeps the context's entries that meet ass1 through their 56 connections, with 64, 1 and 1.
      result = context.get( // add CONCEPT connections from the DESIGNATION
         ass1, 56, 56, 64, 1, 1
         );
      // When the context has acontext set, the other direction is also tried: ass1, with cnc1
      // added, is filtered by the context, and any hits are merged into result or replace an empty
      // one.
      if ( context.acontext ) {
         // for relations from result: 
         //   1) clean out VALUE-base, 
         //   2) add CONCEPT designation:
         if ( cnc1 != null ) ass1.set( cnc1 ); // '1' => 2 '1' =>'2'
         ass1 = ass1.get(
            context, 56, 56, 64, 1, 1
            );
         if ( ass1.has() ) {
            if ( result.has() ) result.set( ass1 );
            else result = ass1;
         }
      }
      return result;
   }

   /**
    * Wraps one concept as an association and inserts it at the base root.
    */
   Association insertClass( Concept cnc )
   throws IOException
   {
      Association aa = new Association();
      aa.set( cnc );
      return insertClass( aa );
   }

   /**
    * For aNull an existing match from selectClass is returned unchanged, so the class is inserted
    * only once; a null or aNull context then inserts aa at the root. Otherwise the designation
    * part is inserted before the denotation part, the reverse of selectClass, and the context
    * concepts are set into base last.
    */
   Association insertClass( Association context, Association aa )
   throws IOException
   {
      if ( context == PN.aNull ) {
         Association result = selectClass( context, aa );
         if ( result.has() ) return result;
      }
      if ( context == null || context == PN.aNull ) return insertClass( aa );
      Long1 oMem = Memory.init();
      Association result = new Association();
      if ( context.hasDenotation() ) {
         if ( context.hasDesignation() ) {
            result = insertDesClass( context, aa );
            Memory.control( oMem, base, context, aa, result );
            insertDenClass( context.getDenotation(), aa, result ); // remove $
         }
         else insertDenClass( context, aa, result );
      }
      else if ( context.hasDesignation() ) {
         result = insertDesClass( context, aa );
      }
      Memory.control( oMem, base, context, aa, result );
      // Adds the context concepts themselves to base after their contents.
      base.set( context );
      return result;
   }

   /**
    * Designations are inserted first, then the denotation part without $, and aa itself is
    * returned rather than a copy.
    */
   Association insertClass( Association aa )
   throws IOException
   {
      Long1 oMem = Memory.init();
      if ( aa.hasDenotation() ) {
         if ( aa.hasDesignation() ) {
            insertDesClass( aa );
            Memory.control( oMem, base, aa );
            insertDenClass( aa.getDenotation() ); // remove $
         }
         else insertDenClass( aa );
      }
      else if ( aa.hasDesignation() ) insertDesClass( aa );
      Memory.control( oMem, base, aa );
      return aa;
   }

   /**
    * Only the concepts before the first denotation are set, since the loop ends there.
    */
   void insertDesClass( Association aa )
   throws IOException
   {
      Long1 oMem = Memory.init();
      for ( Concept cnc = aa.getFirst(); cnc != null 
      && !cnc.isDenotation();
      cnc = aa.getNext() ) {
         base.set( cnc );
         Memory.control( oMem, base, aa );
      }
   }

   /**
    * For each leading designation of the context, aa is set into base under that concept's 56
    * level and repeated in result at the same path; with a criterion context each concept is also
    * marked as a concept in result.
    */
   Association insertDesClass( Association context, Association aa )
   throws IOException
   {
      Long1 oMem = Memory.init();
      Association result = new Association();
      for ( Concept cnc = context.getFirst(); cnc != null 
      && !cnc.isDenotation();
      cnc = context.getNext() ) {
         base.con( cnc ); 
         result.con( cnc );
         if ( context.hasCriterion() ) result.setConcept();
         base.con( 56 ); 
         result.con( 56 );
         base.set( aa );
         result.set( aa );
         base.regain(); result.regain();
         Memory.control( oMem, base, context, aa, result );
      }
      return result;
   }

   /**
    * Each 45 concept of aa is set at base's current level; if aa continues through 56 below it,
    * that part is inserted with the concept as its context, and the result list built for it is
    * thrown away.
    */
   void insertDenClass( Association aa )
   throws IOException
   {
      Long1 oMem = Memory.init();
      for ( Concept cnc = aa.getFirst(45); cnc != null; 
      cnc = aa.getNext(45) ) {
         base.set( cnc );
         Association ass0 = new Association();
         ass0.set( cnc );
         aa.con();
         if ( aa.hasConnect(56) ) {
            aa.con( 56 );
            ass0.setSense(56);
            Association result = new Association();		
            insertDenClass( ass0, aa, result ); 
            aa.uncon();
         }
         aa.uncon();
         ass0 = null; // free
         Memory.control( oMem, base, aa );
      }
   }

   /**
    * insertDenClass1 makes the class under the context for each 45 concept; criterion levels add
    * it to result, and deeper 56 levels recurse with it as the new context, so each nested level
    * of aa is inserted beneath the one above it.
    */
   void insertDenClass( Association context, Association aa, Association result )
   throws IOException
   {
      Long1 oMem = Memory.init();
      for ( Concept cnc = aa.getFirst(45); cnc != null; 
      cnc = aa.getNext(45) ) {
         Association ass0 = insertDenClass1( context, cnc );
         aa.con();
         if ( aa.hasCriterion() ) {
            result.set( ass0 );
         }
         if ( aa.hasConnect(56) ) {
            aa.con( 56 );
            ass0.setSense(56);
            insertDenClass( ass0, aa, result );
            aa.uncon();
         }
         aa.uncon();
         ass0 = null; // free
         Memory.control( oMem, base, context, aa, result );
      }
   }

   /**
    * Builds the class from the context's 56 connection plus cnc's class meaning, then sets it into
    * base with 56, 64 and -1. For a non-designation, base is first stepped to 58 and cnc, a name
    * starting with PObject.MARK and a space is saved as a persistent object, and the ass0 filled
    * by appendClassMean becomes the 58 connection there.
    */
   Association insertDenClass1( Association context, Concept cnc )
   throws IOException {
      Association result = new Association();		
      result.set( context, 56, 64, 0 );
      if ( cnc.isDesignation() ) {
         result.appendClassMean( // from DesignationConnectionAssembler
            cnc, 56, 0, true, false, null 
            ); // root only //ignore category for STRING?
      }
      else {
         base.con( 58 ).con( cnc ); 
         String s = cnc.toString();
         if ( s.startsWith( PObject.MARK + " " ) )
            insertPObject( s, !base.hasConcept() );
         Association ass0 = new Association();
         result.appendClassMean( // from CONCEPTConnectionAssembler
            cnc, 56, 0, true, true, ass0 //not relations !!!
            ); // root only // sense, not-sense, new-obj
         base.setConnect( 58, ass0 );
         base.regain();
      }
      base.set( result, 56, 64, -1 );
      return result;
   }

   /**
    * For each concept of aa, s is saved as new only when base has no concept mark there; the mark
    * is then set, so a later call for the same concept saves it as existing.
    */
   void insertPObject( Association aa, String s )
   throws IOException
   {
      for ( Concept cnc = aa.getFirst(); cnc != null; 
      cnc = aa.getNext() ) {
         base.con( cnc ); 
         insertPObject( s, !base.hasConcept() );
         base.setConcept();
         base.uncon();
      }
   }

   /**
    * A failure is caught and handed to Failure with ss.curStm and its begin, so the calling insert
    * goes on; a NullPointerException also prints its stack trace.
    */
   void insertPObject( String s, boolean newpo )
   {
      try {
         PObject po = ss.pob.pobject( s );
         po.save( newpo );
      }
      catch( NullPointerException exc1 ) {
         new Failure( exc1, ss.curStm, ss.curStm.begin );
         exc1.printStackTrace();
      }
      catch( Exception exc2 ) {
         new Failure( exc2, ss.curStm, ss.curStm.begin );
      }
   }

   /**
    * Deletes exactly what selectClass finds, so deletion follows the same matching rules as
    * selection.
    */
   void deleteClass( Association context, Association aa )
   throws IOException
   {
      Association ass1 = selectClass( context, aa );
      deleteClass( ass1 );
   }

   /**
    * An empty aa does nothing. A denotation part has its nested 58 links and persistent objects
    * removed first, then aa itself is cleared from base.
    */
   void deleteClass( Association aa )
   throws IOException
   {
      if ( !aa.has() ) return;
      if ( aa.hasDenotation() ) {
         if ( aa.hasDesignation() ) deleteDenClass( aa.getDenotation() );
         else deleteDenClass( aa );
      }
      base.clear( aa );
   }

   /**
    * Only descends: each 45 concept of aa that has a 56 part gets deleteDenClass1 on that part,
    * while the top level itself is cleared later by deleteClass.
    */
   void deleteDenClass( Association aa )
   throws IOException
   {
      Long1 oMem = Memory.init();
      for ( Concept cnc = aa.getFirst(45); cnc != null; 
      cnc = aa.getNext(45) ) {
         aa.con();
         if ( aa.has(56) ) {
            aa.con( 56 );
            deleteDenClass1( aa );
            aa.uncon();
         }
         aa.uncon();
         Memory.control( oMem, base, aa );
      }
   }

   /**
    * Deeper 56 levels are handled before the current one. For a denotation at a criterion, its
    * value-defining concept is unlinked in base under 58 and cnc; when that link existed and
    * nothing else remains there, the persistent object named by cnc is removed too.
    */
   void deleteDenClass1( Association aa )
   throws IOException
   {
      Long1 oMem = Memory.init();
      for ( Concept cnc = aa.getFirst(45); cnc != null; 
      cnc = aa.getNext(45) ) {
         aa.con();
         if ( aa.has(56) ) {
            aa.con( 56 );
            deleteDenClass1( aa );
            aa.uncon();
         }
         if ( aa.hasCriterion() && cnc.isDenotation() ) {
            // get STRING designation
            Concept c = aa.getCon(); // its CONCEPT connection
            c = c.getVDefn(); // get STRING connection
            if ( c != null ) {
               base.con( 58 ).con( cnc ); // for STRING
               boolean b = base.clearConnect( 58, c ); // clear here?
               String s = cnc.toString();
               if ( s.startsWith( PObject.MARK + " " )
               && !base.has() && b ) deletePObject( s );
               //no others CONCEPT connections 
               //(one "its" CONCEPT connection cleared before)
               base.regain();
            }
         }
         aa.uncon();
         Memory.control( oMem, base, aa );
      }
   }

   /**
    * Same failure handling as insertPObject, so a failed removal is reported and the delete goes
    * on.
    */
   void deletePObject( String s )
   {
      try {
         PObject po = ss.pob.pobject( s );
         po.remove();
      }
      catch( NullPointerException exc1 ) {
         new Failure( exc1, ss.curStm, ss.curStm.begin );
         exc1.printStackTrace();
      }
      catch( Exception exc2 ) {
         new Failure( exc2, ss.curStm, ss.curStm.begin );
      }
   }

   /**
    * Order matters: deleteAllContents reads $Content through attrs after deleteAllAttributes has
    * already cleared the entries of ao's classes there.
    */
   void deleteSchema( Association ao )
   throws IOException
   { Long1 oMem = Memory.init();
   deleteAllAttributes( ao );
   Memory.control( oMem, base, ao );
   deleteAllContents( ao );
   Memory.control( oMem, base, ao );
   }

   /**
    * ao is narrowed to what exists under $Content's 56 level before each of its 56 concepts is
    * handled.
    */
   void deleteAllAttributes( Association ao )
   throws IOException
   {
      base.con( "$Content" ).con( 56 );
      ao = ao.get( base );
      base.regain();
      for ( Concept c = ao.getFirst(56); c != null; 
      c = ao.getNext(56) )
      { deleteAllAttributes( c ); }
   }

   void deleteAllAttributes( Concept c )
   throws IOException
   {
      // Returns at once when c has no 45 entry under $Content.
      base.con( "$Content" ).con( 56 );
      if ( !base.has( c, 45 ) ) {
         base.regain(); return; // rels not exists
      }
      int otherRels = 0;
      Association aa = new Association(); // rel. attributes
      // For a class above level zero, aa collects the $Attribute lists of c and of every concept
      // under c's 56 connection, then drops those still used by c's name entry and the concepts
      // under its 56 connection; otherRels counts those other users.
      if ( c.classLevel > 0 ) {
         base.con( c ).con( 57 );
         base.con( "$Attribute" ).con( 56 );
         aa = base.get(); // get attributes
         base.uncon().uncon(); base.uncon().uncon();
         base.con( c ).con( 56 );
         for ( Concept cc1 = base.getFirst(); cc1 != null;
         cc1 = base.getNext() ) {
            base.con( cc1 ).con( 57 );
            base.con( "$Attribute" ).con( 56 );
            aa.set(base); // join attributes of all parents
            base.uncon().uncon(); base.uncon().uncon();
         }
         base.regain();
         // Looks up c's name under $Content; a 57 connection there, and each concept under its 56
         // connection, are other relations whose attributes must survive.
         base.con( "$Content" ).con( 56 ); // other common rels
         base.con(c.getName()); // its name
         if ( base.has( 57 ) ) {
            ++otherRels;
            base.con().con( 57 );
            base.con( "$Attribute" ).con( 56 );
            aa.clear(base); // set rest of this relations
            base.uncon().uncon(); base.uncon().uncon();
         }
         base.con( 56 );
         for ( Concept cnc = base.getFirst(56); cnc != null; 
         cnc = base.getNext(56) ) { // other distinct rels?
            ++otherRels;
            base.con().con( 57 );
            base.con( "$Attribute" ).con( 56 );
            aa.clear(base); // set rest of this relations
            base.uncon().uncon(); base.uncon().uncon();
         }
         base.regain();
      }// class>0
      base.con( "$Content" ).con( 56 ); // $Content + c + con(56)=aNull
      base.con( c ); base.clearConnect( 56 ); base.clearConcept();
      base.regain();
      base.con( "$Column" ).con( 56 );
      base.con( c.getName() ); // $Column + columns + con(56)
      // With no other users the whole column record for c's name is cleared; otherwise only the
      // attributes left in aa are removed from it and the remaining columns are renumbered.
      if ( otherRels == 0 ) { base.clearConnect( 56 ); base.clearConcept(); }
      else if ( aa.has() ) { // corrections: delete only self's attributes
         base.con( 56 );
         base.clear(aa);
         base.uncon();
         orderColumns();
      }
      base.regain();
   }
   
   /**
    * Expects base at a column record whose 57 connection holds the column count as text. Each
    * column under 56 has its 57 number read and cleared and is placed at that number minus one;
    * the columns are then renumbered from 1 in that order, gaps skipped, and the count rewritten,
    * or the record cleared when none remain. Count 4 with columns numbered 1, 3 and 4 gives 1, 2,
    * 3 and count 3. Every number must parse and lie in 1..count.
    */
   void orderColumns()
   throws IOException {
      Concept cn = base.getConnect( 57 ).getFirst();
      String sn = cn.toString();
      int num = Integer.parseInt( sn );
      base.con( 56 );
      Concept[] cncs = new Concept[ num ];
      Concept cnc;
      for ( cnc = base.getFirst(56); cnc != null; 
      cnc = base.getNext(56) ) {
         base.con().con( 57 );
         cn = base.getFirst();
         // The old number is removed here so the second pass can set a new one.
         base.clear();
         base.uncon().uncon();
         sn = cn.toString();
         int nm = Integer.parseInt( sn ) - 1;
         cncs[ nm ] = cnc;
      }
      num = 0;
      for ( int i = 0; i < cncs.length; i++ ) {
         if ( cncs[i] == null ) continue;
         num++;
         cnc = cncs[i];
         cn = new Concept( num );
         base.con( cnc ).con( 57 );
         base.set( cn );
         base.uncon().uncon();
      }
      // Steps out of 56 so the count is rewritten on the record itself.
      base.uncon();
      if ( num > 0 ) {
         cn = new Concept( num );
         base.clearConnect( 57 );
         base.setConnect( 57, cn );
      }
      else {
         base.clear();
      }
   }

   /**
    * ao is narrowed to the attributes present in any class under $Content, then each one is
    * removed from every column record.
    */
   void deleteAllContents( Association ao )
   throws IOException
   {
      Association aa = attrs(); // rel. attributes
      ao = ao.get( aa );
      for ( Concept c = ao.getFirst(56); c != null; 
      c = ao.getNext(56) )
      { deleteAllContents( c ); }
   }

   /**
    * For each column record that lists c under 56, c's entry is cleared and the record renumbered;
    * orderColumns needs base at the record, hence the uncon calls around it. If any record held c,
    * the $Attribute 56 c relation is then cleared under $Content as well.
    */
   void deleteAllContents( Concept c )
   throws IOException
   {
      base.con( "$Column" ).con( 56 );
      Concept cnc;
      boolean b = false;
      for ( cnc = base.getFirst(45); cnc != null; 
      cnc = base.getNext(45) ) {
         base.con().con( 56 );
         if ( base.has( c ) ) { 
            b = true; 
            base.con( c ); base.clearConnect( 56 ); base.clearConcept();
            base.uncon(); base.uncon();
            orderColumns();
            base.uncon(); 
         }
         else base.uncon().uncon();
      }
      base.regain();
      if ( b ) {
         cnc = new Concept( "$Attribute" ); // Content $Attribute c
         cnc = new Concept( cnc, 56, c );
         base.con( "$Content" ).con( 56 );
         base.clearRConnection( cnc );
         base.regain();
      }
   }

   /**
    * Joins the $Attribute 56 lists of every concept under $Content 56 into one association.
    */
   Association attrs()
   throws IOException
   {
      Association ass0 = new Association(); // rel. attributes
      base.con( "$Content" ).con( 56 );
      for ( Concept c0 = base.getFirst(); c0 != null; 
      c0 = base.getNext() ) {
         base.con().con( 57 ); // c0
         base.con( "$Attribute" ).con( 56 );
         ass0.set(base); // join all columns of $Attribute in columns (conceptAssoc)
         base.uncon().uncon(); base.uncon().uncon();
      }
      base.regain();
      return ass0;
   }

///////////////////////////////////////////////////	

   void deleteAttribute( DataList la, Association aa )
   throws IOException
   { Long1 oMem = Memory.init();
   // Treats each non-empty association in la as a set of classes; null or empty entries are
   // skipped, but the loop still moves on.
   Association ao = (Association)la.getFirst();
   while ( la.hasCurrent() ) {
      if ( ao != null && ao.has() ) {
         deleteAttribute( ao, aa );
         Memory.control( oMem, base, la );
      }
      ao = (Association)la.getNext();
   }
   }	

   /**
    * Mirror of the form above: one set of classes ao and each non-empty attribute set in lAss.
    */
   void deleteAttributes( Association ao, DataList lAss )
   throws IOException
   { Long1 oMem = Memory.init();
   Association aa = (Association)lAss.getFirst();
   while ( lAss.hasCurrent() ) {
      if ( aa != null && aa.has() ) {
         deleteAttribute( ao, aa );
         Memory.control( oMem, base, lAss );
      }
      aa = (Association)lAss.getNext();
   }
   }	

   /**
    * ac is narrowed to classes present under $Content 56, then every pair of class and attribute
    * is deleted, so 2 classes and 3 attributes make 6 calls.
    */
   void deleteAttribute( Association ac, Association aa )
   throws IOException
   { Long1 oMem = Memory.init();
   base.con( "$Content" ).con( 56 );
   ac = ac.get( base ); // get classes
   base.regain();
   for ( Concept cc = ac.getFirst(56); cc != null; 
   cc = ac.getNext(56) )
   { for ( Concept ca = aa.getFirst(56); ca != null; 
   ca = aa.getNext(56) )
   { deleteAttribute( cc, ca );
   Memory.control( oMem, base, ac, aa );
   }
   }
   }

   /**
    * Removes ca from cc's $Attribute list and from those of every concept under cc's 56
    * connection, then deleteColumn decides whether the column goes as well; nothing happens when
    * cc does not list ca.
    */
   void deleteAttribute( Concept cc, Concept ca )
   throws IOException
   {
      base.con( "$Content" ).con( 56 );
      base.con( cc ).con( 57 );
      base.con( "$Attribute" ).con( 56 );
      if ( !base.has( ca ) ) {
         base.regain(); return; // rels not exists
      }
      base.clear( ca );
      // Steps back to cc under $Content so its 56 concepts can be walked.
      base.uncon().uncon();
      base.uncon();
      base.con( 56 );
      for ( Concept cc1 = base.getFirst(); cc1 != null; cc1 = base.getNext() ) {
         base.con( cc1 ).con( 57 );
         base.con( "$Attribute" ).con( 56 );
         base.clear( ca );
         base.uncon().uncon();		base.uncon();
         base.uncon();
      }
      base.regain();
      deleteColumn( cc, ca );
   }

   /**
    * The column for ca is kept while cc's name entry, or any concept under its 56 connection,
    * still lists ca. Otherwise ca's number is read, ca removed, every column numbered above it
    * moved down by one, and the record's count lowered by one: removing column 2 of 4 turns 3 and
    * 4 into 2 and 3, and the count into 3.
    */
   void deleteColumn( Concept cc, Concept ca )
   throws IOException
   {
      base.con( "$Content" ).con( 56 );
      base.con( cc.getName() );
      base.con().con( 57 ); // exists 57 ?
      base.con( "$Attribute" ).con( 56 );
      if ( base.has( ca ) ) {
         base.regain(); return;
      }
      base.uncon().uncon();
      base.uncon().uncon();
      base.con( 56 );
      for ( Concept cc1 = base.getFirst(); cc1 != null; cc1 = base.getNext() ) {
         base.con().con( 57 );
         base.con( "$Attribute" ).con( 56 );
         if ( base.has( ca ) ) {
            base.regain(); return;
         }
         base.uncon().uncon();
         base.uncon().uncon();
      }
      base.regain();
      base.con( "$Column" ).con( 56 );
      base.con( cc.getName() ).con( 56 );
      base.con( ca ).con( 57 ); // exists number ?
      Concept cn = base.getFirst(45);
      base.uncon().uncon();
      // A missing number leaves num at 0, so every numbered column is shifted down.
      int num = 0;
      if ( cn != null ) {
         String sn = cn.toString();
         num = Integer.parseInt( sn );
      }
      base.clear( ca );
      for ( Concept cnc = base.getFirst(56); cnc != null; 
      cnc = base.getNext(56) ) {
         base.con( cnc ).con( 57 );
         cn = base.getFirst(45);
         int nm = 0;
         if ( cn != null ) {
            String sn = cn.toString();
            nm = Integer.parseInt( sn );
         }
         if ( nm > num ) {
            base.clear();
            cn = new Concept( --nm );
            base.set( cn );
         }
         base.uncon().uncon();
      }
      base.regain();
      base.con( "$Column" ).con( 56 );
      base.con( cc.getName() ).con( 57 ); // exists number ?
      cn = base.getFirst(45);
      num = 0;
      if ( cn != null ) {
         String sn = cn.toString();
         num = Integer.parseInt( sn );
      }
      cn = new Concept( --num );
      base.clear();
      base.set( cn );
      base.regain();
   }

///////////////////////////////////////////////////

   DataList prepareRels( Association ao, DataList lAss )
   throws IOException {
      // Tags each entry of lAss with a type for selectRelation and orderRels. A null entry is 59.
      // For an ao without designations, an entry is 57 without designations and 59 with them. For
      // an ao with designations, an entry without designations is 60, and two designations are
      // judged by their column records.
      DataList lResult = new DataList();
      Long1 oMem = Memory.init();
      Association aa = (Association)lAss.getFirst();
      while ( lAss.hasCurrent() ) {
         if ( aa == null ) {
            lResult.add( 59, null ); // connections
         }
         else {
            if ( !ao.hasDesignation() ) {
               if ( !aa.hasDesignation() ) lResult.add( 57, aa );
               else lResult.add( 59, aa ); // it's a PC
            }
            else {
               if ( !aa.hasDesignation() ) lResult.add( 60, aa );
               else {
                  // When either side holds more than one concept the pair is a plain connection,
                  // type 0.
                  Concept c =  ao.getIfOne();
                  Concept cnc =  aa.getIfOne();
                  if ( c != null && cnc != null ) {
                     Concept c0 = c.getName();
                     Concept cnc0 = cnc.getName();
                     base.con( "$Column" ).con( 56 );
                     // Both names with a column record, or neither, give 0; only ao's gives 59;
                     // only the entry's gives 60.
                     if ( base.has(c0, 45) ) {
                        if ( base.has(cnc0, 45) ) lResult.add( 0, aa ); // connection
                        else lResult.add( 59, aa ); // it's a PC
                     }
                     else {
                        if ( base.has(cnc0, 45) ) lResult.add( 60, aa ); // refer
                        else lResult.add( 0, aa ); // connection
                     }
                     base.regain();
                  }
                  else lResult.add( 0, aa ); // connection
               }
            }
            Memory.control( oMem, base, lAss );
         }
         aa = (Association)lAss.getNext();
      }
      return lResult;
   }

   /**
    * Skips an ao that has a 34 connection; otherwise attributes and their types are recorded
    * first, then column numbers are given out.
    */
   void insertAttributes( Association ao, DataList lAss, String type0, Vector vtypes )
   throws IOException {
      if ( ao.has(34) ) return;
      insertAttributes1(	ao, lAss, type0, vtypes );
      insertColumns( ao, lAss );
   }

   /**
    * Makes $Content link to $Attribute through 57, then for each 56 class of ao: marks it a
    * concept when there are no attributes, replaces its $Type with type0 when that is non-empty,
    * adds each attribute under $Attribute 56, and gives each attribute concept the matching vtypes
    * entry as its $Type. vtypes is read by position, one entry per association in lAss.
    */
   void insertAttributes1( Association ao, DataList lAss, String type0, Vector vtypes )
   throws IOException {
      base.con( "$Content" );
      base.setConnect( 57, "$Attribute" );
      base.con( 56 );
      for ( Concept c = ao.getFirst(56); c != null; 
      c = ao.getNext(56) ) {
         base.con( c ); base.con( 57 );
         if ( lAss.isEmpty() ) base.setConcept();
         if ( type0.length() > 0 ) {
            base.con( "$Type" ).con( 56 );
            // Any earlier type is cleared first, so a concept keeps a single type.
            if ( base.has() ) base.clear();
            base.set( type0 );
            base.uncon().uncon();
         }
         base.con( "$Attribute" ).con( 56 );
         int n = 0;
         for ( Association aa = (Association)lAss.getFirst(); aa != null;
         aa = (Association)lAss.getNext() ) { // each attribute
            base.set( aa, 56, 64 );
            String type = (String)vtypes.get( n++ ) ;
            // A null or empty type leaves that attribute untyped but keeps the count in step with
            // lAss.
            if ( type == null || type.length() == 0 ) continue;
            for ( Concept ca = aa.getFirst(); ca != null; 
            ca = aa.getNext() ) {
               base.con( ca ).con( 57 );
               base.con( "$Type" ).con( 56 );
               if ( base.has() ) base.clear();
               base.set( type );
               base.uncon().uncon(); base.uncon().uncon();
            }
         }
         base.uncon().uncon(); base.uncon().uncon();
      }
      base.regain();
   }

   /**
    * Same as the typed form above, with no $Type records.
    */
   void insertAttributes( Association ao, DataList lAss )
   throws IOException {
      if ( ao.has(34) ) return;
      insertAttributes1(	ao, lAss );
      insertColumns( ao, lAss );
   }

   void insertAttributes1( Association ao, DataList lAss )
   throws IOException {
      base.con( "$Content" );
      base.setConnect( 57, "$Attribute" );
      base.con( 56 );
      for ( Concept c = ao.getFirst(56); c != null; 
      c = ao.getNext(56) ) {
         base.con( c ); base.con( 57 );
         if ( lAss.isEmpty() ) base.setConcept();
         base.con( "$Attribute" ).con( 56 );
         for ( Association aa = (Association)lAss.getFirst(); aa != null; 
         aa = (Association)lAss.getNext() ) { // each attribute
            base.set( aa, 56, 64 );
         }
         base.uncon().uncon(); base.uncon().uncon();
      }
      base.regain();
   }

   /**
    * For each 45 concept of ao, reads its current column count, gives every attribute designation
    * that has no number yet the next one, and stores the new count: count 2 plus two new
    * attributes numbers them 3 and 4 and sets the count to 4. Attributes that already have a
    * number keep it.
    */
   void insertColumns( Association ao, DataList lAss )
   throws IOException {
      base.con( "$Column" );
      base.setConcept();
      base.con( 56 );
      for ( Concept c = ao.getFirst(45); c != null; 
      c = ao.getNext(45) ) {
         base.con( c ); base.con( 57 );
         Concept cNum0 = base.getFirst(45);
         base.uncon();
         int num0 = 0;
         if ( cNum0 != null ) num0 = cNum0.toInteger();
         int num = num0;
         base.con( 56 );
         Concept cNum = null;
         for ( Association aa = (Association)lAss.getFirst(); aa != null; 
         aa = (Association)lAss.getNext() ) { // each attribute
            for ( Concept cnc = aa.getFirst(56); cnc != null; 
            cnc = aa.getNext(56) ) { // each designation
               base.con( cnc ).con( 57 );
               if ( !base.has() ) {
                  cNum = new Concept( ++num );
                  base.set( cNum );
               }
               base.uncon().uncon();
            }
         }
         base.uncon();
         // The old count is replaced only when something was added; cNum then holds the last
         // number given.
         if ( num0 != num ) {
            if ( cNum0 != null ) base.clearConnect( 57, cNum0 );
            base.setConnect( 57, cNum );
         }
         base.uncon();
      }
      base.regain();
   }

   /**
    * Relations are reordered by orderRels; an empty list returns ao, and an empty ao is answered
    * by associating every relation. Then three phases share one cursor over the list: relations
    * are followed from aResult while the next step is not larger than what is held, then following
    * non-zero types filter by value through getBy, then the rest are selected or associated one at
    * a time.
    */
   Association selectRelation( Association ao, DataList lAss )
   throws IOException {
      lAss = orderRels(lAss);
      if ( lAss.isEmpty() ) return ao;
      if ( !ao.has() ) return associateRConnection(lAss,ao);
      Association aResult = ao;
      int sense1 = ao.getSense1();
      Long1 oMem = Memory.init();
      Association aa = (Association)lAss.getFirst();
      for ( ; aa != null; aa = (Association)lAss.getNext() ) {
         if ( sense1 != 0 ) aResult.setSense1();
         int type = lAss.getType();
         // Type 59 ends the first phase at once.
         if ( type == 59 ) break;
         long power0 = 0L;
         long pow = aResult.power();
         // Size estimate: with sense1 set, a power below 100 is counted again in base and a larger
         // one is multiplied by ten, so 250 counts as 2500.
         if ( aResult.getSense1() != 0 ) {
            if ( pow < 100L ) power0 = base.power( aResult );
            else power0 = pow * 10L;
         }
         else {
            power0 = pow;
         }
         long power = 0L;
         pow = aa.power();
         if ( aa.getSense1() != 0 ) {
            if ( pow < 100L ) power = base.power( aa );
            else power = pow * 10L;
         }
         else {
            power = pow;
         }
         // Except for type 60, following stops when the held side is smaller than the relation or
         // the relation has power 0; for example 5 against 20 stops, leaving the relation to the
         // later phases.
         if ( type != 60 && ( power0 < power || power == 0 ) )
         break;
         Association ass1 = associateRConnection( aa, aResult ); 
         // An empty association for type 57 or 60 ends the whole select with that empty result;
         // types other than 0 move on to the next phase, and type 0 retries by selecting relations
         // the other way.
         if ( !ass1.has() ) {
            if ( type == 57 || type == 60 ) return ass1;
            if ( type != 0 ) break;
            // designation for CONCEPTs;
            ass1 = selectRConnection( aResult, aa ); // relations
            if ( !ass1.has() ) return ass1;
         }
         aResult = ass1;
         Memory.control( oMem, aResult, base, lAss );
      }
      // change DataList
      DataList lAss1 = new DataList();
      // Continues from where the first loop stopped, including the relation that stopped it;
      // following non-zero entries are gathered as 57 value filters until a type 0 appears.
      for ( ; aa != null; aa = (Association)lAss.getNext() ) {
         int type = lAss.getType();
         if ( type == 0 ) break;
         lAss1.add( 57, aa ); // by value in the relation
      }
      if ( !lAss1.isEmpty() ) {
         aResult = base.getBy( aResult, lAss1 ); // choose by values of any rels
         if ( !aResult.has() ) return aResult;
      }
      // common relations:
      // select remains relations:
      for ( ; aa != null; aa = (Association)lAss.getNext() ) {
         if ( sense1 != 0 ) aResult.setSense1();
         Association ass1 = selectRConnection( aResult, aa );
         if ( !ass1.has() ) {
            ass1 = associateRConnection( aa, aResult ); // set not existed
         }
         aResult = ass1;
         if ( !aResult.has() ) return aResult;
         Memory.control( oMem, aResult, base, lAss );
      }
      // The result is handed back with sense 64.
      aResult.setSense(64);
      return aResult;
   }

   /**
    * Orders relations by bucket, then by power within a bucket: type 60 first, then the other
    * value types split by sense1 and power, then 59, and type 0 last. Null entries are dropped,
    * and a list with no non-null entry gives an empty list.
    */
   DataList orderRels( DataList lAss )
   throws IOException {
      if ( lAss.isEmpty() ) return lAss;
      // The first pass only counts entries per bucket, to size the T and A arrays.
      int[] N = new int[ 7 ];
      Association aa = (Association)lAss.getFirst();
      while ( lAss.hasCurrent() ) {
         if ( aa == null ) { aa = (Association)lAss.getNext(); continue; }
         int type = lAss.getType();
         if ( type == 0 ) { // designation->designation
            ++N[ 6 ];
         }
         else if ( type == 59 ) { // relations
            ++N[ 5 ];
         }
         else if ( type == 60 ) { // connection
            ++N[ 0 ];
         }
         else { // in value
            int power = (int)aa.power();
            if ( aa.getSense1() == 56 ) { // oo-O
               if ( power > 1 ) ++N[ 4 ];
               else ++N[ 3 ];
            }
            else { // oo-ET
               if ( power > 1 ) ++N[ 2 ];
               else ++N[ 1 ];
            }
         }
         aa = (Association)lAss.getNext();
      } // while
      // All seven counts zero means every entry was null.
      if ( N[ 0 ] == 0 && N[ 1 ] == 0 && N[ 2 ] == 0 && N[ 3 ] == 0 &&
      N[ 4 ] == 0 && N[ 5 ] == 0 && N[ 6 ] == 0 ) return new DataList();
      int[][] T = new int[ 7 ][];
      Association[][] A = new Association[ 7 ][];
      if ( N[ 0 ] > 0 ) { T[ 0 ] = new int[ N[ 0 ] ]; A[ 0 ] = new Association[ N[ 0 ] ]; }
      if ( N[ 1 ] > 0 ) { T[ 1 ] = new int[ N[ 1 ] ]; A[ 1 ] = new Association[ N[ 1 ] ]; }
      if ( N[ 2 ] > 0 ) { T[ 2 ] = new int[ N[ 2 ] ]; A[ 2 ] = new Association[ N[ 2 ] ]; }
      if ( N[ 3 ] > 0 ) { T[ 3 ] = new int[ N[ 3 ] ]; A[ 3 ] = new Association[ N[ 3 ] ]; }
      if ( N[ 4 ] > 0 ) { T[ 4 ] = new int[ N[ 4 ] ]; A[ 4 ] = new Association[ N[ 4 ] ]; }
      if ( N[ 5 ] > 0 ) { T[ 5 ] = new int[ N[ 5 ] ]; A[ 5 ] = new Association[ N[ 5 ] ]; }
      if ( N[ 6 ] > 0 ) { T[ 6 ] = new int[ N[ 6 ] ]; A[ 6 ] = new Association[ N[ 6 ] ]; }
      // division:
      Association aSort = new Association();
      Concept[] c = new Concept[ 7 ];
      c[ 0 ] = new Concept( 0 );
      c[ 1 ] = new Concept( 1 );
      c[ 2 ] = new Concept( 2 );
      c[ 3 ] = new Concept( 3 );
      c[ 4 ] = new Concept( 4 );
      c[ 5 ] = new Concept( 5 );
      c[ 6 ] = new Concept( 6 );
      // Counts restart at zero and now give the next free index in each bucket.
      N = new int[ 7 ];
      aa = (Association)lAss.getFirst();
      while ( lAss.hasCurrent() ) {
         if ( aa == null ) { aa = (Association)lAss.getNext(); continue; }
         int type = lAss.getType();
         int power = (int)aa.power();
         int i;
         if ( type == 0 ) { // designation->designation
            i = 6;
         }
         else if ( type == 59 ) { // relations
            i = 5;
         }
         else if ( type == 60 ) { // connection
            i = 0;
         }
         else { // in value
            if ( aa.getSense1() == 56 ) { // oo-O
               // A single-valued entry is sorted by base.power(aa) instead of its own power.
               if ( power > 1 ) i = 4;
               else {
                  i = 3;
                  power = (int)base.power( aa );
               }
            }
            else { // oo-ET
               if ( power > 1 ) i = 2;
               else {
                  i = 1;
                  // A single-valued entry without sense1 56 is sorted by the power of base under
                  // its one 56 concept's 57 connection.
                  Concept cnc = aa.getIfOne(56);
                  base.con( cnc ).con( 57 );
                  power = (int)base.power();
                  base.uncon().uncon();
               }
            }
         }
         // aSort stores each entry as bucket, 57, power, with its index under a further 57, so
         // reading it back walks each bucket by power and then by index.
         aSort.con( c[ i ] ).con( 57 ).con( new Concept( power ) );
         aSort.setConnect( 57, new Concept( N[ i ] ) );
         aSort.regain();
         T[ i ][ N[ i ] ] = type;
         A[ i ][ N[ i ] ] = aa;
         ++N[ i ];
         aa = (Association)lAss.getNext();
      }
      // fill sequence:
      DataList lResult = new DataList();
      // Buckets are emitted from 0 to 6, each entry keeping its original type from T.
      for ( int i = 0; i < 7; i++ ) {
         if ( N[ i ] == 0 ) continue;
         aSort.con( c[ i ] ).con( 57 );
         // level: power
         for ( Concept cPower = aSort.getFirst(45); cPower != null; 
         cPower = aSort.getNext(45) ) {
            aSort.con();
            // level: number
            Association aNum = aSort.getConnect( 57 );
            for ( Concept cNum = aNum.getFirst(45); cNum != null;
            cNum = aNum.getNext(45) ) {
               lResult.add( T[i][cNum.toInteger()], A[i][cNum.toInteger()] );
            }
            aSort.uncon();
         }
         aSort.regain();
      }
      return lResult;
   }

   /**
    * Associates ao with each relation and keeps only what all share, through get with 56, 120 and
    * 120; it stops early once the shared part is empty. An empty list returns null.
    */
   Association associateRConnection( DataList lAss, Association ao )
   throws IOException {
      Association aResult = null;
      Long1 oMem = Memory.init();
      for ( Association aa = (Association)lAss.getFirst(); aa != null; 
      aa = (Association)lAss.getNext() ) {	
         Association a1 = associateRConnection(	aa, ao );
         if ( aResult == null ) aResult = a1;
         else aResult = aResult.get( 
            a1, 56, // get common connections and nulls
            120, 120
            );
         Memory.control( oMem, aResult, base, lAss );
         if ( !aResult.has() ) return aResult;
      }
      return aResult;
   }

   /**
    * Filters ao by aa as a 57 value through getBy.
    */
   Association selectRConnection ( Association ao, Association aa )
   throws IOException
   {
      DataList lAss = new DataList();
      lAss.add( 57, aa );
      return base.getBy( ao, lAss );
   }

   /**
    * Asks base for the connections of aa that reach ao through 57; the relation comes first in the
    * argument order.
    */
   Association associateRConnection ( Association aa, Association ao )
   throws IOException
   {
      DataList la = new DataList();
      la.add( 57, ao );
      return base.getConnection( aa, la );
   }

   void insertRelation( Concept c, Concept cnc )
   throws IOException {
      Association aa = new Association();
      aa.set( cnc );
      insertRelation( c, aa );
   }

   void insertRelation ( Concept c, Association aa )
   throws IOException {
      Association ao = new Association();
      ao.set( c );
      insertRelation( ao, aa );
   }

   /**
    * A null aa gives an empty list, so only setConnection on ao runs.
    */
   void insertRelation ( Association ao, Association aa )
   throws IOException {
      DataList lAss = new DataList();
      if ( aa != null ) lAss.add( 57, aa );
      insertRelation( ao, lAss );
   }

   /**
    * Links ao to the list in base, then links each non-empty denotation entry back to ao through
    * 57, cut down to its denotation part when it also holds designations, so both directions are
    * stored.
    */
   void insertRelation( Association ao, DataList lAss )
   throws IOException {
      base.setConnection( ao, lAss );
      DataList la = new DataList();
      la.add( 57, ao );
      Long1 oMem = Memory.init();
      Association aa = (Association)lAss.getFirst();
      while ( lAss.hasCurrent() ) {
         if ( aa != null && aa.has() && aa.hasDenotation() ) {
            // convert designations of all concepts to one-denotations
            if ( aa.hasDesignation() ) aa = aa.getDenotation();
            // set all: ao + connections
            base.setConnection( aa, la );
            aa = null; // free
            Memory.control( oMem, ao, base, lAss );
         }
         aa = (Association)lAss.getNext();
      }
   }

   /**
    * Removes the relations of each concept of ao in turn through deleteRelation1.
    */
   void deleteRelation( Association ao )
   throws IOException {
      Long1 oMem = Memory.init();
      for ( Concept c = ao.getFirst(); c != null; 
      c = ao.getNext() ) {
         deleteRelation1( c );
         Memory.control( oMem, ao, base );
      }
   }

   /**
    * Copies c's reverse connections into aa before clearing them in base, then for each copied
    * concept deletes the matching link from the other side, so both ends go. The copy must come
    * first, because the clear removes what the loop walks.
    */
   void deleteRelation1( Concept c )
   throws IOException {
      Long1 oMem = Memory.init();
      base.con( c );
      Association aa = new Association();
      aa.con( c );
      base.copyRConnection( aa, true );
      base.clearRConnection( true );
      base.regain(); aa.regain();
      for ( c = aa.getFirst(); c != null; c = aa.getNext() ) {
         aa.con(); aa.con( 57 );
         base.deleteRConnection( aa, c );
         aa.uncon(); aa.uncon();
         Memory.control( oMem, aa, base );
      }
   }

   /**
    * Reverse of insertRelation with a list: clears ao's side, then each non-empty denotation
    * entry's 57 link to ao; unlike the insert, entries with designations are not cut down first.
    */
   void deleteRelation( Association ao, DataList lAss )
   throws IOException {
      base.clearConnection( ao, lAss );
      DataList la = new DataList();
      la.add( 57, ao );
      Long1 oMem = Memory.init();
      Association aa = (Association)lAss.getFirst();
      while ( lAss.hasCurrent() ) {
         if ( aa != null && aa.has() && aa.hasDenotation() ) {
            base.deleteConnection( aa, la );
            aa = null; // free
            Memory.control( oMem, ao, base, lAss );
         }
         aa = (Association)lAss.getNext();
      }
   }

   /**
    * Copies the schema of aa's classes to ao's, relates ao to aa's 57 connections, and only when
    * aa has sense1 56 goes on to values. When ao lacks sense1 56, the last of aa's 56 connections
    * is inserted as a class under ao with sense 56.
    */
   void addIdentity( Association ao, Association aa )
   throws IOException {
      Long1 oMem = Memory.init();
      insertSchema( ao, aa );
      Memory.control( oMem, base, ao, aa );
      DataList lAss = null;
      // it's class and subclass:
      lAss = new DataList();
      lAss.add( 57, null );
      lAss = base.getConnectionList( aa, 56, 64, lAss );
      insertRelation( ao, lAss ); lAss = null;
      Memory.control( oMem, base, ao, aa );
      if ( aa.getSense1() != 56 ) return; // not value!
      if ( ao.getSense1() != 56 && aa.getSense1() == 56 ) {
         // it's value and instance:
         // add Value :
         DataList lAss1 = new DataList();
         lAss1.add( 56, null );
         lAss1 = base.getConnectionList( aa, 56, 64, lAss1 );
         Association ass1 = (Association)lAss1.getLast();
         ao.setSense(56);
         insertClass( ao, ass1 );
         Memory.control( oMem, base, ao, aa );
      }
      // For each ao concept with a 56 connection in base, ar gathers, under c and 56, the reverse
      // connections from the 56 levels of aa's concepts, then they are inserted as class
      // relations; aa concepts with no 56 connection are skipped.
      for ( Concept c = ao.getFirst(56); c != null; 
      c = ao.getNext(56) ) {
         base.con( c );
         if ( base.hasConnect(56) ) {
            Association a1 = base.getConnect(56); // a1 have Ins1
            base.uncon();
            Association ar = new Association();
            ar.con( c ).con( 56 );
            for ( Concept cnc = aa.getFirst(56); cnc != null; 
            cnc = aa.getNext(56) ) {
               base.con( cnc );
               if ( !base.hasConnect(56) ) //there are Value1
               { base.uncon(); Memory.control( oMem, base, ao, aa, ar ); }
               else {
                  base.con( 56 );	
                  base.copyRConnection( a1, ar, false ); // a1 set 
                  base.uncon(); base.uncon();
                  Memory.control( oMem, base, ao, aa, ar );
               }
            }
            a1 = null; // free
            ar.regain(); base.regain();
            if ( ar.has() ) insertClassRelation( ar );
            ar = null;
            Memory.control( oMem, base, ao, aa );
         }
         else { base.uncon(); Memory.control( oMem, base, ao, aa ); }
      }
   }

   /**
    * Pastes ao into base without concepts, then for each concept whose 57 part has denotations,
    * links that part to the concept through 57.
    */
   void insertClassRelation( Association ao )
   throws IOException {
      Long1 oMem = Memory.init();
      base.pasteRConnection( ao, false ); // ac strings to strings (not CONCEPTs)
      Memory.control( oMem, base, ao );
      // paste classes of strings of ac, but not all classes 
      for ( Concept c = ao.getFirst(); c != null; 
      c = ao.getNext() ) {
         ao.con(); ao.con( 57 );
         if ( ao.has() && ao.hasDenotation() ) {
            // add class connections to concept only:
            DataList la = new DataList();
            la.add( 57, new Association().set(c) );
            base.setConnection( ao, la );
         }
         ao.uncon(); ao.uncon();
         Memory.control( oMem, base, ao );
      }
   }

   /**
    * Every pair of a0 and a1 56 concepts has its schema copied, skipping concepts whose first
    * notation is 34 on either side.
    */
   void insertSchema( Association a1, Association a0 )
   throws IOException {
      for ( Concept c0 = a0.getFirst(56); c0 != null; c0 = a0.getNext(56) ) {
         if ( c0.getNotation(0) == 34 ) continue;
         for ( Concept c1 = a1.getFirst(56); c1 != null; c1 = a1.getNext(56) ) {
            if ( c1.getNotation(0) == 34 ) continue;
            insertSchema1( c1, c0 );
         }
      }
   }

   /**
    * Copies c0's schema to c1: each class under c0 in $Content has its attributes and types
    * inserted for the entry at the same place under c1, the $Attribute 56 c0 relation is
    * duplicated for c1, and in each column record listing c0, c1's entries without a number take
    * c0's numbers while c0's entries get new numbers after the count; count 3 gives 4, then 5.
    */
   void insertSchema1( Concept c1, Concept c0 )
   throws IOException {
      // The same concept on both sides is left unchanged.
      if ( c1.equals(c0) ) return;
      base.con( "$Content" ).con( 56 );
      base.con( c0 );
      Association a0 = new Association(); // rel. attributes
      a0.con( c0 ); 
      a0.set( base );
      base.regain();
      Association a1 = new Association(); // first element
      a1.con( c1 );
      a1.set( a0 ); // copy all other columns
      a0.regain(); a1.regain();
      Concept cc0 = a0.getFirst();
      Concept cc1 = a1.getFirst();
      while ( cc0 != null ) {
         DataList lass = new DataList();
         Vector ctypes = new Vector();
         attributes( cc0, lass, ctypes );
         Association ao = new Association();
         ao.set(cc1);
         insertAttributes( ao, lass, "", ctypes );
         cc0 = a0.getNext(); cc1 = a1.getNext();
      }
      Concept cnc = new Concept( "$Attribute" );
      Concept cnc0 = new Concept( cnc, 56, c0 );
      Concept cnc1 = new Concept( cnc, 56, c1 );
      base.con( "$Content" ).con( 56 );
      base.addRConnection( cnc0, cnc1 );
      base.regain();
      base.con( "$Column" ).con( 56 );
      for ( Concept c = base.getFirst(45); c != null; 
      c = base.getNext(45) ) {
         base.con(); base.con( 56 );
         if ( base.has( c0, 45 ) ) {
            base.uncon();
            Concept cn = base.getConnect( 57 ).getFirst();
            String sn = cn.toString();
            int num0 = Integer.parseInt( sn );
            base.con( 56 );
            int num1 = num0;
            base.con( c0 ); a0 = new Association(); a1 = new Association();
            a0.con( c0 ); a1.con( c1 );
            base.copyRConnection( a0, true );
            a1.set( a0 );
            base.uncon();
            a0.regain(); a1.regain();
            Concept ca0 = a0.getFirst();
            Concept ca1 = a1.getFirst();
            // a0 and a1 are walked in step, so they hold the same entries in the same order.
            while ( ca0 != null ) {
               base.con( ca1 );
               Concept cn1 = base.getConnect( 57 ).getFirst();
               if ( cn1 == null ) {
                  base.uncon();
                  base.con( ca0 );
                  Concept cn0 = base.getConnect( 57 ).getFirst();
                  cn1 = new Concept( ++num1 );
                  base.clearConnect( 57 ); // clear existed
                  base.setConnect( 57, cn1 );
                  base.uncon();
                  base.con( ca1 );
                  base.setConnect( 57, cn0 );
               }
               base.uncon();
               ca0 = a0.getNext(); ca1 = a1.getNext();
            }
            base.uncon();
            // The record's count is rewritten only when new numbers were given.
            if ( num1 != num0 ) {
               base.clearConnect( 57 );
               cn = new Concept( num1 );
               base.setConnect( 57, cn );
            }
            base.uncon();
         }
         else base.uncon().uncon();
      }
      base.regain();
   }

   /**
    * Fills lass with one 57 entry per attribute of c in column order and ctypes with each type's
    * text, or empty text, so the two lists stay aligned by index for insertAttributes. An unknown
    * c adds nothing.
    */
   void attributes( Concept c, DataList lass, Vector ctypes ) throws IOException {
      base.con( "$Content" ).con( 56 );
      if ( !base.has(c) ) { base.regain(); return; }
      base.con( c ).con( 57 );
      base.con( "$Attribute" ).con( 56 );
      Association aa = base.get();
      base.regain();
      Concept[] cncs = columns( c, aa ); // with order!
      base.con( "$Content" ).con( 56 );
      base.con(c).con(57);
      base.con( "$Attribute" ).con( 56 );
      for ( int i=0; i<cncs.length; i++ ) {
         // Positions without a column are skipped in both lists alike.
         if ( cncs[i]	== null ) continue;
         aa = new Association();
         aa.set( cncs[i] );
         lass.add( 57, aa );
         base.con( cncs[i] ).con( 57 );
         base.con( "$Type" ).con( 56 );
         Concept ct = base.getFirst();
         if ( ct == null ) ctypes.add( "" );
         else ctypes.add( ct.toString() );
         base.uncon().uncon(); base.uncon().uncon();
      }
      base.regain();
   }

   /**
    * Returns aa's concepts, each at its column number minus one, in an array sized by the record's
    * count; the count must parse as an integer and every number must lie in 1..count.
    */
   Concept[] columns( Concept c, Association aa ) throws IOException {
      base.con( "$Column" ).con( 56 );
      Concept[] cncs = columns1( c.getName(), aa );
      base.regain();
      return cncs;
   }
   Concept[] columns1( Concept c, Association aa ) throws IOException {
      base.con(c).con(57); // exists number ?
      Concept cn = base.getFirst();
      String sn = cn.toString();
      int nm = Integer.parseInt( sn );
      Concept[] cncs = new Concept[ nm ];
      base.uncon();
      base.con( 56 );
      for ( Concept cnc = aa.getFirst(); cnc != null; cnc = aa.getNext() ) {
         base.con(cnc).con(57); // exists number ?
         cn = base.getFirst();
         base.uncon().uncon();
         if ( cn == null ) continue;
         sn = cn.toString();
         nm = Integer.parseInt( sn ) - 1;
         cncs[ nm ] = cnc;
      }
      base.uncon().uncon();
      return cncs;
   }

   /**
    * Same as the form above, but over every concept of the record's 56 level instead of a given
    * set.
    */
   Concept[] columns( Concept c ) throws IOException {
      base.con( "$Column" ).con( 56 );
      Concept[] cncs = columns1( c.getName() );
      base.regain();
      return cncs;
   }
   Concept[] columns1( Concept c ) throws IOException {
      base.con(c).con(57); // exists number ?
      Concept cn = base.getFirst();
      String sn = cn.toString();
      int nm = Integer.parseInt( sn );
      Concept[] cncs = new Concept[ nm ];
      base.uncon();
      base.con( 56 );
      for ( Concept cnc = base.getFirst(); cnc != null; cnc = base.getNext() ) {
         base.con().con(57); // exists number ?
         cn = base.getFirst();
         base.uncon().uncon();
         if ( cn == null ) continue;
         sn = cn.toString();
         nm = Integer.parseInt( sn ) - 1;
         cncs[ nm ] = cnc;
      }
      base.uncon().uncon();
      return cncs;
   }

   /**
    * For each pair of a0 and a1 56 concepts, c0's contents and class move to c1 first, then its
    * schema.
    */
   void renameIdentity( Association a1, Association a0 )
   throws IOException {
      Long1 oMem = Memory.init();
      for ( Concept c0 = a0.getFirst(56); c0 != null; c0 = a0.getNext(56) ) {
         for ( Concept c1 = a1.getFirst(56); c1 != null; c1 = a1.getNext(56) ) {
            renameIdentity1( c1, c0 ); // content not
            changeSchema( c1, c0 );
            Memory.control( oMem, base, a1, a0 );
         }
      }
   }

   /**
    * Moves c0's $Content entry to c1, merges the column record of c0's name into that of c1's
    * name, renames $Attribute 56 c0 to c1, and carries column numbers over to the renamed entries;
    * the same concept on both sides does nothing.
    */
   void changeSchema( Concept c1, Concept c0 ) throws IOException {
      if ( c1.equals(c0) ) return;
      base.con( "$Content" ).con( 56 );
      base.con( c0 );
      Association ao = new Association();
      base.copyRConnection( 57, ao, true );
      base.clearConnect( 56 ); base.clearConcept();
      base.uncon();
      base.con( c1 );
      base.pasteRConnection( 57, ao, true );
      base.regain();
      Association aa = new Association();
      for ( Concept c = ao.getFirst(); c != null; c = ao.getNext() ) {
         ao.con().con( 57 );
         ao.con( "$Attribute" ).con( 56 );
         aa.set( ao );
         ao.uncon().uncon(); ao.uncon().uncon();
      }
      ao = null;
      Concept cName0 = c0.getName();
      Concept cName1 = c1.getName();
      base.con( "$Column" ).con( 56 );
      // If c1's name has no record, c0's is copied whole; otherwise c0's columns missing from c1's
      // record are appended with numbers after c1's count. The moved attributes are then cleared
      // from c0's record, and a record left empty is removed.
      if ( !cName0.equals( cName1 ) && base.has( cName0 ) ) {
         if ( !base.has( cName1 ) ) {
            base.con(cName0); Association ass0 = new Association();
            base.copyRConnection( ass0, true );
            base.uncon(); 
            base.con(cName1); base.pasteRConnection( ass0, true );
         }
         else {
            Concept[] cncs = columns1( cName0, aa );
            base.con(cName1);
            Concept cn = base.getConnect(57).getFirst();
            String sn = cn.toString();
            int num = Integer.parseInt( sn );
            base.con( 56 );
            for ( int i=0; i<cncs.length; i++ ) {
               Concept cnc = cncs[i];
               if ( cnc == null || base.has( cnc ) ) continue;
               base.con(cnc).con(57);
               cn = new Concept( ++num );
               base.set( cn );
               base.uncon().uncon();
            }
            base.uncon();
            base.clearConnect( 57 );
            base.setConnect( 57, cn );
         }
         base.uncon();
         base.con( cName0 ).con( 56 ); // no need in last from $Column
         base.clear( aa ); // clear what now exists in Content
         if ( !base.has() ) { base.uncon().uncon(); base.clear( cName0 ); } //no one for next
      }
      base.regain();
      Concept cnc = new Concept( "$Attribute" ); // Content $Attribute c
      Concept cnc0 = new Concept( cnc, 56, c0 );
      Concept cnc1 = new Concept( cnc, 56, c1 );
      base.con( "$Content" ).con( 56 );
      base.changeRConnection( cnc0, cnc1 );
      base.regain();
      base.con( "$Column" ).con( 56 );
      for ( Concept c = base.getFirst(45); c != null; 
      c = base.getNext(45) ) {
         base.con(); base.con( 56 );
         if ( base.has( c0, 45 ) ) {
            base.uncon();
            base.con( 56 );
            Association a0 = new Association(); 
            Association a1 = new Association();
            a0.con( c0 ); a1.con( c1 );
            base.con( c0 );
            base.copyRConnection( a0, true );
            a1.set( a0 );
            base.uncon();
            a0.regain(); a1.regain();
            Concept ca0 = a0.getFirst();
            Concept ca1 = a1.getFirst();
            // Each c0 entry's number moves to the matching c1 entry unless that one already has a
            // 57 connection, and the c0 entry loses its concept mark.
            while ( ca0 != null ) {
               base.con( ca0 );
               Concept cn0 = base.getConnect( 57 ).getFirst();
               base.clearConcept();
               base.uncon();
               base.con( ca1 );
               if ( !base.has(57) )
               base.setConnect( 57, cn0 );
               base.uncon();
               ca0 = a0.getNext(); ca1 = a1.getNext();
            }
            base.uncon(); base.uncon();
         }
         else base.uncon().uncon();
      }
      base.regain();
   }

   /**
    * Points every attribute entry of c0's name at c1, then deletes c0 as a class while keeping a
    * copy of its connections, inserts c1 both as a class and as the class of c0's former 56
    * objects, and pastes the copied connections onto c1.
    */
   void renameIdentity1( Concept c1, Concept c0 )
   throws IOException {
      Association a0 = new Association();
      a0.set( c0 ); // with relations (because it's deleted) 
      Long1 oMem = Memory.init();
      // delete contents of class + relations:
      Association ass0 = allAttributes( c0 );
      allContents( c0, ass0 );
      // change contents and relations:
      for ( Concept cnc0 = ass0.getFirst(45); cnc0 != null; cnc0 = ass0.getNext(45) ) {
         base.con( cnc0 );
         base.changeRConnection( c0, c1, true ); // with relations
         base.uncon();
         Memory.control( oMem, base, ass0 );
      }
      ass0 = null; // free
      // delete class + relations:
      base.con( c0 );
      Association aa = new Association();
      aa.con( c0 );
      base.copyRConnection( aa, true ); // for to insert below
      base.regain(); aa.regain();
      deleteClass( aa ); // with relations
      Memory.control( oMem, base, aa );
      // insert class to secondary objects (so as $-class absents):
      Association a1 = new Association();
      a1.set( c1 );
      insertClass( a1 );
      a1.setSense(56);
      aa.con( c0 ).con( 56 );
      insertClass( a1, aa );
      // insert class relations to class:
      aa.uncon();
      // insert to class same as relations of its secondary objects:
      base.con( c1 );	
      base.pasteRConnection( aa, true );
      base.regain();
      Memory.control( oMem, base );
   }

   /**
    * Returns the concepts under $Column 56, c's name, 56.
    */
   Association allAttributes( Concept c ) throws IOException {
      c = c.getName();
      base.con( "$Column" ).con( 56 ).con( c ).con( 56 );
      Association aa = base.get();
      base.regain();
      return aa;
   }

   /**
    * Adds to ao what base's $Content 56 level holds for the $Attribute 56 name concept, through
    * copyRConnection.
    */
   void allContents( Concept cnc, Association ao )
   throws IOException {
      cnc = new Concept( new Concept( "$Attribute" ), 56, cnc.getName() );
      base.con( "$Content" ).con( 56 );
      base.copyRConnection( cnc, cnc, ao, false );
      base.regain();
      // regain from connections not needed - they are referensed to objects
   }

   /**
    * An ao with a 34 connection gives an empty result. Otherwise it returns ao's classes from
    * $Content; ass1 gathers their attributes, ao's own 45 concepts join a0, and for each list
    * entry without 34 its matching attributes plus its own 45 concepts are added to lass0 under
    * the same type.
    */
   Association attrsOfInsert( Association ao, DataList lass, DataList lass0 )
   throws IOException {
      if ( ao.has(34) ) return new Association();
      Association a0 = new Association();
      Association ass1 = new Association();
      a0 = insattrs( ao, ass1 );
      insattrs0( ao, a0 );
      Association aa = (Association)lass.getFirst();
      while ( lass.hasCurrent() ) {
         if ( aa != null && !aa.has(34) ) {
            Association ass0 = 
            ass1.get( 
               aa, 56, 64, 
               aa.sense, -1
               ); // root only
            insattrs0( aa, ass0 );
            lass0.add( lass.getType(), ass0 );
         }
         aa = (Association)lass.getNext();
      }
      return a0;
   }

   Association insattrs( Association ao, Association ass0 ) throws IOException {
      base.con( "$Content" ).con( 56 );
      Association a0 = base.get( 
         ao, 56, 64, 
         ao.sense, -1
         ); // root only
      for ( Concept c0 = a0.getFirst(); c0 != null;
      c0 = a0.getNext() ) {
         base.con(c0).con(57);
         base.con("$Attribute").con(56);
         ass0.set(base);
         base.uncon().uncon(); base.uncon().uncon();
      }
      base.regain();
      return a0;
   }

   /**
    * Adds only the 45 concepts of aa that ass0 does not yet hold, so none is added twice.
    */
   void insattrs0( Association aa, Association ass0 ) throws IOException {
      for ( Concept cnc = aa.getFirst(45); cnc != null; 
      cnc = aa.getNext(45) ) {
         if ( !ass0.has( cnc, 45 ) ) ass0.set(cnc);
      }
   }

   /**
    * Like attrsOfInsert, but matches with senses 120 and 0 and adds no concepts of the entries'
    * own.
    */
   Association attrsOfDelete( Association ao, DataList lass, DataList lass0 )
   throws IOException {
      if ( ao.has(34) ) return new Association();
      Association a0 = new Association();
      Association ass1 = new Association();
      a0 = delattrs( ao, ass1 );
      Association aa = (Association)lass.getFirst();
      while ( lass.hasCurrent() ) {
         if ( aa != null && !aa.has(34) ) {
            Association ass0 = 
            ass1.get( 
               aa, 56, 64, 
               120, 0
               ); // root only
            lass0.add( lass.getType(), ass0 );
         }
         aa = (Association)lass.getNext();
      }
      return a0;
   }

   /**
    * Matches ao under $Content 56 with senses 120 and 0 and gathers the $Attribute 56 lists of
    * what it finds into ass0.
    */
   Association delattrs( Association ao, Association ass0 ) throws IOException {
      base.con( "$Content" ).con( 56 );
      Association a0 = base.get( 
         ao, 56, 64, 
         120, 0
         ); // root only
      for ( Concept c0 = a0.getFirst(); c0 != null; 
      c0 = a0.getNext() ) {
         base.con(c0).con(57); // exist class
         base.con("$Attribute").con(56);
         ass0.set(base);
         base.uncon().uncon();
         base.uncon().uncon();
      }
      base.regain();
      return a0;
   }

   /**
    * Reverse of addIdentity: class and subclass relations are removed only when both sides have
    * sense0 64, and value relations only when aa has sense1 56, gathered the same way and then
    * removed by deleteClassRelation.
    */
   void deleteIdentity( Association ao, Association aa )
   throws IOException {
      DataList lAss = new DataList(); Long1 oMem = Memory.init();
      if ( ao.getSense0() == 64 && aa.getSense0() == 64 ) {
         // it's class and subclass:
         lAss.add( 57, null );
         DataList lAss1 = base.getConnectionList( aa, 56, 64, lAss );
         deleteRelation( ao, lAss1 ); lAss1 = null;
         Memory.control( oMem, base, ao, aa );
      }
      if ( aa.getSense1() != 56 ) return; // not value!
      for ( Concept c = ao.getFirst(56); c != null; 
      c = ao.getNext(56) ) {
         base.con( c );
         if ( base.hasConnect(56) ) {
            Association ass1 = base.getConnect(56); // ass1 have elements1
            base.uncon();
            Association ass2 = new Association();
            ass2.con( c ).con( 56 );
            for ( Concept cnc = aa.getFirst(56); cnc != null; 
            cnc = aa.getNext(56) ) {
               base.con( cnc );
               if ( !base.hasConnect(56) ) //there are Value1
               { base.uncon(); Memory.control( oMem, base, ao, aa, ass2 ); }
               else {
                  base.con( 56 );
                  base.copyRConnection( ass1, ass2, false ); // ass1 set
                  base.uncon(); base.uncon();
                  Memory.control( oMem, base, ao, aa, ass2 );
               }
            }
            if ( ass2.has() ) deleteClassRelation( ass2 );
            ass2 = null; // free
            Memory.control( oMem, base, ao, aa );
         }
         else { base.uncon(); }
      }
   }

   /**
    * Depth first over aa; at each level with a 56 criterion, the concept and its 57 connection are
    * unlinked through deleteRelation.
    */
   void deleteClassRelation( Association aa )
   throws IOException {
      Long1 oMem = Memory.init();
      for ( Concept cnc = aa.getFirst(45); cnc != null; cnc = aa.getNext(45) ) {
         aa.con();
         if ( aa.hasConnect(56) ) {
            aa.con( 56 );
            deleteClassRelation( aa );
            aa.uncon();
         }
         if ( !aa.hasCriterion(56) )
         { aa.uncon(); Memory.control( oMem, base, aa ); continue; }
         Concept c = aa.getCon();
         Association ass1 = aa.getConnect(57);
         aa.uncon();
         if ( ass1.has() ) deleteRelation( c, ass1 );
         ass1 = null; // free
         Memory.control( oMem, base, aa );
      }
   }

   void deleteRelation( Concept c, Concept cnc )
   throws IOException {
      Association aa = new Association();
      aa.set( cnc );
      deleteRelation( c, aa );
   }

   void deleteRelation( Concept c, Association aa )
   throws IOException {
      Association ao = new Association();
      ao.set( c );
      deleteRelation( ao, aa );
   }

   /**
    * A single relation is wrapped as a one-entry 57 list.
    */
   void deleteRelation( Association ao, Association aa )
   throws IOException {
      DataList lAss = new DataList();
      lAss.add( 57, aa );
      deleteRelation( ao, lAss );
   }

   /**
    * Without a context, collects base's 45 concepts in the range; with a context, does so under
    * each 56 concept's 56 level and nests the results the same way.
    */
   Association selectLevelInterval( Association context, Concept cnc, Concept cnc1 )
   throws IOException {
      Association result = new Association();
      if ( context == null ) {
         selectLevelInterval( cnc, cnc1, result );
         return result;
      }
      Long1 oMem = Memory.init();
      for ( Concept c = context.getFirst(56); c != null; 
      c = context.getNext(56) ) {
         base.con( c ).con( 56 );
         result.con(c).con(56);
         selectLevelInterval( cnc, cnc1, result );
         base.uncon().uncon(); result.uncon().uncon();
         Memory.control( oMem, base, context, result );
      }
      return result;
   }

   /**
    * Inclusive range by compareTo. With both bounds, a reversed range gives nothing; if cnc is
    * absent, the scan goes on with getNext until a concept not below cnc, then collects up to
    * cnc1, so bounds 3 and 7 over 1, 2, 4, 7, 9 give 4 and 7. A null cnc starts from the first
    * concept and skips isNone ones; a null cnc1 runs to the end.
    */
   void selectLevelInterval( Concept cnc, Concept cnc1, Association result )
   throws IOException	{
      Long1 oMem = Memory.init();
      int n = -1;
      if ( cnc != null && cnc1 != null ) {
         n = compare(cnc,cnc1);
         if ( n > 0 ) return;
         Concept c = base.get( cnc );
         if ( c == null ) {
            c = base.getNext(45);
            for ( ; c != null; c = base.getNext(45) ) {
               n = compare(c,cnc);
               if ( n >= 0 ) break;
               Memory.control( oMem, base, result );
            }
            if ( c == null ) return;
         }
         for ( ; c != null; c = base.getNext(45) ) {
            n = compare(c,cnc1);
            if ( n > 0 ) return;
            result.set( c );
            Memory.control( oMem, base, result );
         }
         return;
      }
      if ( cnc == null ) {
         for ( Concept c = base.getFirst(45); c != null; c = base.getNext(45) ) {
            if ( c.isNone() ) continue;
            n = compare(c,cnc1);
            if ( n > 0 ) return;
            result.set( c );
            Memory.control( oMem, base, result );
         }
         return;
      }
      Concept c = base.get( cnc );
      if ( c == null ) {
         c = base.getNext(45);
         for ( ; c != null; c = base.getNext(45) ) {
            n = compare(c,cnc);
            if ( n >= 0 ) break;
            Memory.control( oMem, base, result );
         }	
      }
      for ( ; c != null; c = base.getNext(45) ) {
         result.set( c );
         Memory.control( oMem, base, result );
      }
   }

   /**
    * Handles both bounds, only a lower set aa, or only an upper set ass1. With both, the result is
    * aa and ass1 plus base's 56 concepts strictly between aa's last and ass1's first; when aa's
    * last lies above ass1's first only their common part is returned, and equal ends give just the
    * two sets.
    */
   Association selectInterval( Association context, Association aa, Association ass1 )
   throws IOException {
      Association result = new Association();
      Long1 oMem = Memory.init();
      if ( aa != null && ass1 != null ) {
         Concept cnc = aa.getLast(56);
         Concept cnc1 = ass1.getFirst(56);
         int n = compare( cnc, cnc1 );
         if ( n > 0 ) { result = aa.get( ass1 ); return result; }
         result.set(aa).set(ass1);
         if ( n == 0 ) return result;
         base.get(cnc);
         // Walks base's 56 concepts after aa's last until ass1's first.
         for ( cnc = base.getNext(56); cnc != null && !cnc.equals(cnc1);
         cnc = base.getNext(56) ) {
            result.set( cnc );
            Memory.control( oMem, base, result, aa, ass1 );
         }
         return result;
      }
      // Lower bound only: everything after aa's last 56 concept, under each context concept's 56
      // connection when there is a context.
      if ( aa != null ) {
         result.set( aa );
         if ( context == null || context == PN.aNull ) {
            Concept cnc = aa.getLast(56);
            selectInterval0( cnc, result );
            return result;
         }
         for ( Concept cnc0 = context.getFirst(56); cnc0 != null; 
         cnc0 = context.getNext(56) ) {
            base.con( cnc0 );
            if ( base.hasConnect( 56 ) ) {
               base.con( 56 );
               aa.con(cnc0).con(56);
               Concept cnc = aa.getLast(56);
               if ( cnc != null ) {
                  result.con(cnc0).con(56);
                  selectInterval0( cnc, result );
               }
            }
            base.regain(); aa.regain(); result.regain();
            Memory.control( oMem, base, result, aa );
         }
         return result;
      }	
      // Upper bound only: everything before ass1's first 56 concept, again per context concept
      // when there is one.
      result.set( ass1 );
      if ( context == null || context == PN.aNull ) {
         Concept cnc1 = ass1.getFirst(56);
         selectInterval1( cnc1, result );
         return result;
      }
      for ( Concept cnc0 = context.getFirst(56); cnc0 != null; 
      cnc0 = context.getNext(56) ) {
         base.con( cnc0 );
         if ( base.hasConnect( 56 ) ) {
            base.con( 56 );
            ass1.con(cnc0).con(56);
            Concept cnc1 = ass1.getFirst(56);
            result.con(cnc0).con(56);
            selectInterval1( cnc1, result );
         }
         base.regain(); ass1.regain(); result.regain();
         Memory.control( oMem, base, result, ass1 );
      }
      return result;
   }

   /**
    * Collects the 56 concepts after cnc; a null cnc gives nothing.
    */
   void selectInterval0( Concept cnc, Association result )
   throws IOException {
      if ( cnc == null ) return;
      cnc = base.get( cnc, 56 );
      Long1 oMem = Memory.init();
      for ( cnc = base.getNext(56); cnc != null; cnc = base.getNext(56) ) {
         result.set( cnc );
         Memory.control( oMem, base, result );
      }
   }

   /**
    * Collects 56 concepts from the first one up to, but not including, cnc1.
    */
   void selectInterval1( Concept cnc1, Association result )
   throws IOException {
      if ( cnc1 == null ) return;
      Concept cnc = base.get( cnc1, 56 );
      Long1 oMem = Memory.init();
      for ( cnc = base.getFirst(56); cnc != null; cnc = base.getNext(56) ) {
         if ( cnc.equals(cnc1) ) break;
         result.set( cnc );
         Memory.control( oMem, base, result );
      }
   }

   int compare( Concept c, Concept c1 ){
      return c.compareTo(c1);
   }

   /**
    * Gets aa's 56 connections against a one-entry 56 list holding an empty association.
    */
   Association selectCValue( Association aa )
   throws IOException {
      DataList lAss = new DataList();
      Association ass1 = new Association();
      lAss.add( 56, ass1 );
      return base.getConnection( aa, 56, lAss );
   }

   /**
    * Closes the base when the object is collected.
    */
   protected void finalize()
   throws IOException {
      base.close();
   }

   /**
    * True when the base has a User entry, the same entry access1 checks before granting anything.
    */
   boolean hasUsers() throws IOException {
      return base.has( "User" );
   }

   /**
    * Copies the reverse connections of the User, Password and Role entries into one association,
    * then calls see with no argument.
    */
   Association getUsers() throws IOException {
      Association result = new Association();
      base.see( "User" );
      base.copyRConnection( result, false );
      base.see( "Password" );
      base.copyRConnection( result, false );
      base.see( "Role" );
      base.copyRConnection( result, false );
      base.see();
      return result;
   }

   /**
    * Counterpart of getUsers: pastes the given association back into the base.
    */
   void setUsers( Association aa ) throws IOException {
      base.pasteRConnection( aa, false );
   }

   /**
    * Quotes name and password with Name.toQuote so they compare with stored quoted concepts, keeps
    * the right in the access field, and resets base before returning it.
    */
   int access( String name,  String password ) throws IOException {
      Concept cUser = new Concept( Name.toQuote(name) );
      Concept cPassword = new Concept( Name.toQuote(password) );
      access = access1( cUser, cPassword );
      base.regain();
      return access;
   }
   
   /**
    * With no users at all the result is User.ADMIN. An unknown name falls back to the role of the
    * '' entry when one exists, else User.NONAME. A known user with a stored password must match it
    * or gets User.NOPASSW; with no password stored, the role is used directly.
    */
   int access1( Concept cUser, Concept cPassword ) throws IOException {
      base.con( "User" ).con(56);
      if ( !base.has() ) return User.ADMIN; //for root by default
      if ( !base.has(cUser) ) {
         base.con( "''" ).con(57);
         if ( base.has() ) {
            base.con( "Role" ).con(56);
            Concept cRole = base.getFirst();
            return access2( cRole );
         }
      }
      else {
         base.con( cUser ).con(57);
         base.con( "Password" ).con(56);
         if ( base.has() ) {
            if ( !base.has(cPassword) ) return User.NOPASSW; //no root
         }
         base.uncon().uncon();
         base.con( "Role" ).con(56);
         Concept cRole = base.getFirst();
         return access2( cRole );
      }
      return User.NONAME; //no root
   }
   
   /**
    * Strips the first and last character when the role text starts with a quote, so 'reader'
    * becomes reader before User.access maps it; a missing role gives -10. Both paths also set the
    * access field.
    */
   int access2( Concept cRole ) {
      if ( cRole == null )
         access = -10;  //no role
      else {
         String s = cRole.toString();
         if ( s.startsWith("'") || s.startsWith("\"") )
            s = s.substring( 1, s.length() - 1 );
         access = User.access( s );
      }
      return access;
   }

}
