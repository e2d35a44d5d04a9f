/*
 * Writes files and directory trees into a zip archive, and extracts or lists that archive. The
 * zfile field names the archive for every operation. Each zip call recreates the archive from
 * scratch. The nofiles and simpleName fields decide which files are skipped and how entries are
 * named.
 */
package sav.outfit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Zipper
{
	static final int BUFFER = 8192;
	File zfile;
    /**
     * Bare file or directory names to leave out. A matching directory is skipped with everything
     * below it.
     */
    Vector nofiles = new Vector();
	/**
	 * When false, entries are named by the path as given. When true, only the last name component
	 * is used, which flattens nested files.
	 */
	boolean simpleName;

	public Zipper( String zname) throws IOException
	{		
		this( new File( zname));
	}
	public Zipper( File zfile) throws IOException
	{		
		this.zfile = zfile;
	}
	/*
		@param simpleName allows selective names, otherwise complete names
						  are tried (including path)
	*/
	public Zipper( File zfile, boolean simpleName) throws IOException
	{		
		this.zfile = zfile;
		this.simpleName = simpleName;
	}
	public void addNofile( String file)
	{
		this.nofiles.add( file);
	}
	public void zip( String file) throws IOException
	{
		zip( new File( file));
	}
	public void zip( File f) throws IOException
	{
		File dir = zfile.getParentFile();
		// The archive's parent directories are created first, and any existing archive is
		// overwritten.
		if( dir != null) dir.mkdirs();

		FileOutputStream dest = 
            new FileOutputStream( zfile);
        ZipOutputStream out = new ZipOutputStream( 
            new BufferedOutputStream( dest));
		zip( f, out);

        out.close();
	}
	public void zip( File[] files) throws IOException
	{
		File dir = zfile.getParentFile();
		if( dir != null) dir.mkdirs();

		FileOutputStream dest = 
            new FileOutputStream( zfile);
        ZipOutputStream out = new ZipOutputStream( 
            new BufferedOutputStream( dest));
		out.setMethod( ZipOutputStream.DEFLATED);
		zip( files, out);
        out.close();
	}

	private void zip( File[] files, ZipOutputStream out)
	throws IOException
	{
		for( int i=0; i<files.length; i++)
			zip( files[ i], out);
	}
	private void zip( File f, ZipOutputStream out)
	throws IOException
	{
		String name = f.getName();
		// Exclusion compares the bare name before it is replaced by the full path.
		for( int i=0; i<nofiles.size(); i++){
			if( name.equals( nofiles.get( i))) return;
		}
		if( !simpleName) name = f.getPath();
		if( !f.isDirectory()){
			ZipEntry entry = new ZipEntry( name);
			entry.setTime( f.lastModified());
			out.putNextEntry( entry);
			entry.setSize( f.length());
			FileInputStream fis = new FileInputStream( f);
	        byte data[] = new byte[BUFFER];
			int count;
			// The file is copied in 8192-byte chunks until read reports no more data.
			while(( count = fis.read( data)) > 0)
				out.write( data, 0, count);
			fis.close();
	        out.closeEntry();
		} else {
			File[] files = f.listFiles();
			// An empty directory gets an entry of its own, so it is recreated on extraction.
			if( files.length > 0)
				zip( files, out);
			else {
				ZipEntry entry = new ZipEntry( name);
				entry.setTime( f.lastModified());
				out.putNextEntry( entry);
		        out.closeEntry();
			}
		}
	}
	public void unzip( String dir) throws IOException
	{
		File f = new File( dir);
		unzip( f);
	}
	public void unzip( File dir) throws IOException
	{
		dir.mkdirs();
		// The canonical target directory is the base that every entry's resolved path is checked
		// against.
		String base = new File( dir, ".").getCanonicalPath();
		ZipFile zf = new ZipFile( zfile);
		for( Enumeration e = zf.entries(); e.hasMoreElements();){
			ZipEntry entry = (ZipEntry)e.nextElement();
			File f = new File( dir, entry.getName());
			// An entry such as "../x" resolves outside the base and aborts the whole extraction.
			// Entries already written stay on disk.
			if( !isInside( base, f)){
				zf.close();
				throw new IOException( "Zip entry outside of target directory: " + entry.getName());
			}
			// An empty entry without a dot in its name, such as "LICENSE", is created as a
			// directory rather than a file.
			if( entry.isDirectory() || entry.getSize() == 0 && entry.getName().indexOf( '.') < 0) {
				f.mkdirs();
				continue;
			}
			InputStream is = zf.getInputStream( entry);
			if( is == null) throw new IOException( "Corrupt zip file, possibly non-english names.");
	        byte data[] = new byte[BUFFER];
			File parent = f.getParentFile();
			// Parent directories are created because entries can arrive before, or without, their
			// directory entries.
			if( parent != null) parent.mkdirs();
			FileOutputStream fos = new FileOutputStream( f);
			int count;
			while(( count = is.read( data)) > 0)
				fos.write( data, 0, count);
			is.close();
			fos.close();
		}
		zf.close();
	}
	private static boolean isInside( String base, File f) throws IOException
	{
		String path = f.getCanonicalPath();
		if( path.equals( base)) return true;
		// The separator is appended so that "/tmp/out2" is not taken as inside "/tmp/out".
		String prefix = base.endsWith( File.separator) ? base : base + File.separator;
		return path.startsWith( prefix);
	}
	/**
	 * Prints each entry name on standard output and always returns null.
	 */
	public Enumeration printZipList() throws IOException
	{
		ZipFile zf = new ZipFile( zfile);
		Enumeration entries = zf.entries();
		while( entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry)entries.nextElement();
			System.out.println( entry.getName());
		}
		zf.close();
		return null;
	}
	public void printDirList( String pref, File dir)
	{
		// A plain file prints only its own name. Directories are walked recursively, with each
		// level adding its name and "/" to the prefix.
		if( !dir.isDirectory()) 
			System.out.println( pref + dir.getName());
		String[] files = dir.list();
		if( files != null){
			for( int i=0; i<files.length; i++){
				File f = new File( dir, files[ i]);
				if( f.isDirectory()){
					printDirList( pref+files[ i]+"/", f);
				} else System.out.println( pref + files[ i]);
			}
		}
	}
}
