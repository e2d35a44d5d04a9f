/*
 * Keeps one DataBase per absolute path, so repeated opens of the same root and name share an
 * instance, and runs save, store, regain and close over all of them. The external flag separates
 * databases opened through open from those opened only through openInternal; closeInternal()
 * closes only the latter and leaves them in the table.
 */
package sav.z;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class DBHash
{Hashtable h=new Hashtable();
 DBHash() {}
 void save() throws IOException
 {DataBase db; Enumeration e=h.elements();
  while (e.hasMoreElements()) {db=(DataBase)e.nextElement(); db.save();}
 }
 void store() throws IOException
 {DataBase db; Enumeration e=h.elements();
  while (e.hasMoreElements()) {db=(DataBase)e.nextElement(); db.store();}
 }
 void regain()
 {DataBase db; Enumeration e=h.elements();
  while (e.hasMoreElements()) {db=(DataBase)e.nextElement(); db.regain();}
 }
 DataBase open(Session session, String root, String name) throws IOException
 {String aname=DataBase.absolutePath(root,name);
  DataBase db=(DataBase)h.get(aname);
  if (db==null)
  {db=new DataBase(session,root,name);
   h.put(aname,db);
  }
  // Set even when the database was already cached, so a later openInternal never clears it; only
  // the close methods reset it.
  db.external=true;
  return db;
 }
 DataBase openInternal(Session session, String root, String name) throws IOException
 {String aname=DataBase.absolutePath(root,name);
  DataBase db=(DataBase)h.get(aname);
  if (db==null)
  {db=new DataBase(session,root,name);
   h.put(aname,db);
  }
  return db;
 }
 void close(String root, String name) throws IOException
 {String aname=DataBase.absolutePath(root,name);
  DataBase db=(DataBase)h.get(aname);
  if (db!=null) {db.close(); db.external=false;}
 }
 void closeInternal(String root, String name) throws IOException
 {String aname=DataBase.absolutePath(root,name);
  DataBase db=(DataBase)h.get(aname);
  if (db!=null) db.close();
 }
 void close() throws IOException
 {DataBase db; Enumeration e=h.elements();
  while (e.hasMoreElements())
  {db=(DataBase)e.nextElement();
   db.close(); db.external=false;
  }
  // After everything is closed the table is emptied, so the next open builds a new DataBase.
  h.clear();
 }
 void closeNo(DataBase db_) throws IOException
 {DataBase db; Enumeration e=h.elements();
  while (e.hasMoreElements())
  {db=(DataBase)e.nextElement();
   db.close(); db.external=false;
  }
  h.clear();
  // The given database is put back under its own path so it stays reachable after the rest are
  // dropped; if it was in the table it was also closed by the loop.
  h.put(db_.getAbsolutePath(),db_);
 }
 void closeInternal() throws IOException
 {DataBase db; Enumeration e=h.elements();
  while (e.hasMoreElements())
  {db=(DataBase)e.nextElement();
   if (!db.external) db.close();
  }
 }
}
