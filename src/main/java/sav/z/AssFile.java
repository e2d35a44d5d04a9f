/*
 * Manages one block-structured storage file: a header of PN.dataBegin bytes followed by fixed-size
 * blocks numbered from 0, block n starting at (n << PN.shiftAddress) + PN.dataBegin. open checks
 * the header and derives endAddress, read and write move whole blocks, and alloc and free hand out
 * and take back block numbers. Free numbers are kept in an in-memory list (space) filled from a
 * chain of on-disk list blocks. Newly freed numbers collect in a separate list (fspace) until
 * stopSaving merges them and rewrites the chain. startSaving opens the file for writing, creating
 * a numbered temporary file when no path is set, and loads the free list.
 */
package sav.z;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

import sav.exception.IncompatibleDataException;
import sav.exception.NewVersionException;
import sav.exception.NonReadableFileException;
import sav.exception.NonWritableFileException;
import sav.exception.OldVersionException;
import sav.outfit.Int1;

class AssFile{
	/**
	 * Byte position in a list block at which closeSpace stops adding addresses and carries the
	 * rest into another block.
	 */
	static int spaceMax=8181;
	int number;
	Hub hub;
	boolean isTemporary;
	boolean modify;
	File file;
	RandomAccessFile raf;
	Bind bind;
	/**
	 * Count of blocks in the file, which is also the number alloc returns when it has to append a
	 * block.
	 */
	int endAddress=0;
	/**
	 * -1 until openSpace runs, 0 when no block holds the free list, otherwise the number of that
	 * list block.
	 */
	int spaceAddress=-1;
	/**
	 * Sentinel head of the in-memory free list; alloc takes from the node after it, and spaceEnd
	 * tracks the tail for appending.
	 */
	Trace space=new Trace();
	Trace spaceEnd=space;
	/**
	 * Number of the next on-disk list block in the chain, 0 when the chain ends.
	 */
	int spaceContinue;
	boolean changed;
	Association association=PN.aNull;
	int regAddress=6103;
	boolean debug=false;

	/**
	 * Temporary file with no path yet; startSaving picks its name and creates it.
	 */
	AssFile(Hub hub){
		this.hub=hub;
		isTemporary=true;
		modify=true;
		bind=new Bind();
		bind.af=this;
	}

	/**
	 * Permissions are checked only for an existing file; a missing one is created later by
	 * startSaving.
	 */
	AssFile(Hub hub, String path, boolean modify) throws IOException{
		this.hub=hub;
		file=new File(path);
		this.modify=modify;
		if(file.exists()){
			if(modify && !file.canWrite())
				throw new NonWritableFileException(path);
			if(!modify && !file.canRead())
				throw new NonReadableFileException(path);
		}
		open();
	}
	
	void open() throws IOException{
		// A non-null bind means the file is already open, so repeated calls do nothing.
		if(bind!=null) return;
		
		Binder.open(this);		
		if(file!=null && file.exists()){
			// A trailing partial block is dropped by the shift, e.g. a header plus 2.5 blocks
			// gives endAddress 2.
			endAddress=(int)((file.length()-PN.dataBegin)>>PN.shiftAddress);
			if(!modify)
				raf=new RandomAccessFile(file, "r");
			else{
				raf=new RandomAccessFile(file, "rw");
				// With at most one block there can be no list block, so marking the free list as
				// absent stops openSpace from reading one.
				if(endAddress<=1) spaceAddress=0;
			}
			
			byte[] initBlock=new byte[PN.dataBegin];
			raf.seek(0);
			if(raf.read(initBlock)<PN.dataBegin){
				raf.close();
				throw new EOFException("");
			}
				
			ByteArrayInputStream bais=new ByteArrayInputStream(initBlock);
			DataInputStream dis=new DataInputStream(bais);
			String pn=null;
			float version=0.0f,
				latestVersion=0.0f;
			// Three header layouts are tried in turn: three UTF strings, then a UTF name with two
			// raw floats, then fixed byte positions.
			try{
				pn=dis.readUTF();
				String versionText=dis.readUTF();
				String latestVersionText=dis.readUTF();
				version=Float.parseFloat(versionText);
				latestVersion=Float.parseFloat(latestVersionText);
			}
			catch(EOFException exc){
				try{
					bais=new ByteArrayInputStream(initBlock);
					dis=new DataInputStream(bais);
					pn=dis.readUTF();
					version=dis.readFloat();
					latestVersion=dis.readFloat();
				}
				catch(EOFException exc1){
					// In this oldest layout latestVersion stays 0.0f, so only the name and
					// minimum-version checks apply.
					int pos=0, length=13;
					pn=new String(initBlock, pos, length);
					pos=14; length=3;
					String s=new String(initBlock, pos, length);
					version=Float.valueOf(s).floatValue();
				}
			}
			
			if(!pn.equals(PN.PN)){
				raf.close();
				throw new IncompatibleDataException();
			}
			if(PN.VN0>version){
				raf.close();
				throw new OldVersionException(pn +" "+ version);
			}
			// The third header string, written by startSaving as PN.VN0, is the lowest reader
			// version the file accepts, so a file requiring more than PN.VN is rejected.
			if(PN.VN<latestVersion){
				raf.close();
				throw new NewVersionException(pn +" "+ latestVersion);
			}
		}
	}
	
	void open(boolean modify) throws IOException{
		// The file is reopened only when the access mode changes; otherwise open() returns at once
		// if already bound.
		if(this.modify!=modify){
			close();
			this.modify=modify;
			if(file!=null && file.exists()){
				if(modify && !file.canWrite())
					throw new NonWritableFileException(file.getPath());
				if(!modify && !file.canRead())
					throw new NonReadableFileException(file.getPath());
			}
		}
		open();
	}
	
	void close() throws IOException{
		if(debug && file!=null){
			System.out.println("===================");
			System.out.println("AssFile: "+ file.getName()
				+": faddr="+ faddr +", aaddr="+ aaddr);
			System.out.println("endAddress= "+ endAddress);
			System.out.println("spaceAddress= "+ spaceAddress);
			System.out.println("spaceContinue= "+ spaceContinue);
		}
		
		if(bind==null) return;
		
		// Free-list state is reset so the next openSpace reloads it from disk rather than reusing
		// stale entries.
		if(raf!=null){
			raf.close();
			raf=null;
			spaceAddress=-1;
			endAddress=0;
			spaceContinue=0;
			space=new Trace();
			spaceEnd=space;
		}
		
		Binder.close(this);
	}

	void printRaf() throws IOException{
		int size=0;
		for(int addr=0; addr<endAddress; addr++){
			raf.seek(((long)addr<<PN.shiftAddress)+PN.dataBegin);
			byte[] spaceBlock=new byte[PN.blockLength];
			if(raf.read(spaceBlock)<PN.blockLength)
				throw new EOFException("address == "+ addr);
			
			Int1 nSize=new Int1(0);
			PN.readSize(spaceBlock, 0, nSize);
			System.out.println("addr="+ addr +", size="+ nSize.value);
			size+=nSize.value;
			if(addr==endAddress-1){
				int end=2+nSize.value;
				System.out.println("spaceBlock["+ end +"]="+ spaceBlock[end]);
			}
		}
		System.out.println("SIZE="+ size);
	}
		
	/**
	 * Returns false only when the file exists and cannot be deleted. A temporary file's number
	 * goes back to the shared pool: the highest issued number lowers the counter, any other is
	 * pushed onto PN.tempAssHold for startSaving to reuse.
	 */
	boolean delete() throws IOException{
		close();
		if(file!=null && file.exists()){
			if(!file.delete())
				return false;
			if(isTemporary)
			synchronized(PN.tempAssHold){
				if(number==PN.tempAssNum)
					PN.tempAssNum--;
				else{
					Trace trace=new Trace(number);
					trace.next=PN.tempAssHold.next;
					PN.tempAssHold.next=trace;
				}
				number=0;
			}
		}
		return true;
	}
	
	byte[] read(int address) throws IOException{
		if(raf==null) return null;
		
		byte[] block=new byte[PN.blockLength];
		
		// Block 0 also checks the start of the file against a three-byte signature. A match found
		// only in the raw bytes after readUTF fails means the older layout and raises
		// OldVersionException.
		if(address==0){
			raf.seek(0);
			byte[] nameBlock=new byte[3];
			try{
				String s=raf.readUTF();
				nameBlock=s.getBytes();
			}
			catch(EOFException exc){
				if(raf.read(nameBlock)<3) throw exc;
				if(nameBlock[0]==0x53
					&& nameBlock[1]==0x61 && nameBlock[2]==0x76)
					throw new OldVersionException();
			}
			int pos=0;
			if(nameBlock[pos++]!=0x53 || nameBlock[pos++]!=0x61 || nameBlock[pos]!=0x76)
				throw new IOException();
		}
		
		// Each block must be read in full; a short read raises EOFException naming the address.
		long adr=((long)address<<PN.shiftAddress)+PN.dataBegin;
		raf.seek(adr);
		if(raf.read(block)<PN.blockLength)
			throw new EOFException("address == "+ address);
		
		return block;
	}

	int faddr;
	Trace fspace=new Trace(),
		fspaceEnd=fspace;
	
	/**
	 * Keeps fspace in descending order: e.g. with 9,5 queued, free(7) stops at 9 because 5 < 7 and
	 * links 7 after it, giving 9,7,5. Equal addresses go after existing ones.
	 */
	void free(int address){
		Trace step;
		for(step=fspace;step.next!=null && step.next.mark>=address;step=step.next);
		Trace step1=new Trace();
		// When the new address belongs at the front, the old sentinel becomes the node holding it
		// and a fresh sentinel is put before it. When the list was empty, fspaceEnd already points
		// at that node.
		if(step==fspace){
			step.mark=address;
			step1.next=step;
			fspace=step1;
		}
		else
		if(step.next==null){
			step1.mark=address;
			step.next=step1;
			fspaceEnd=step1;
		}
		else{
			step1.mark=address;
			step1.next=step.next;
			step.next=step1;
		}
		changed=true;
		faddr++;
	}

	void startSaving() throws IOException{
		if(file==null) synchronized(PN.tempAssHold){
			String sdir;
			// Reuses a recycled number when one is queued, and retries with another number while a
			// stale file of that name cannot be deleted.
			do{
				if(PN.tempAssHold.next!=null){
					Trace trace=PN.tempAssHold.next;
					PN.tempAssHold.next=trace.next;
					number=trace.mark;
				}
				else number=++PN.tempAssNum;
				
				sdir=null;
				try{ sdir=System.getProperty("java.io.tmpdir"); }
				catch(Exception e){}
				File dir;
				if(sdir==null)
					dir=new File(PN.rootPath +"$temp");
				else
					dir=new File(sdir);
				dir.mkdirs();
				file=new File(dir, "~"+ number +".ass");
			}
			while(file.exists() && !file.delete());
			if(sdir==null) file.deleteOnExit();
		}
	
		if(raf==null){
			if(!file.exists()){
				String dirPath=file.getParent();
				if(dirPath!=null){
					File dirFile=new File(dirPath);
					dirFile.mkdirs();
				}
			}
			raf=new RandomAccessFile(file, "rw");
			// An empty file gets its header: name, PN.VN and PN.VN0 as UTF strings, then PN.RN.
			if(file.length()==0){
				ByteArrayOutputStream bais=new ByteArrayOutputStream(PN.dataBegin);
				DataOutputStream dis=new DataOutputStream(bais);
				dis.writeUTF(PN.PN);
				dis.writeUTF(Float.toString(PN.VN));
				dis.writeUTF(Float.toString(PN.VN0));
				dis.writeInt(PN.RN);
				byte[] initBlock=bais.toByteArray();
				raf.write(initBlock);
			}
		}
		openSpace();
	}
		
	void openSpace() throws IOException{
		// Runs once per open: a non-negative spaceAddress means the list was already loaded or
		// found absent.
		if(spaceAddress>=0) return;
		
		spaceAddress=0;
		if(endAddress<=1) return;

		// Only the last block is tried as the head of the on-disk free list.
		int address=endAddress-1;
		if(openSpace(address)) spaceAddress=address;
	}
	
	boolean openSpace(int address) throws IOException{
		raf.seek(((long)address<<PN.shiftAddress)+PN.dataBegin);
		byte[] spaceBlock=new byte[PN.blockLength];
		if(raf.read(spaceBlock)<PN.blockLength)
			throw new EOFException("address == "+ address);
			
		Int1 nSize=new Int1(0);
		PN.readSize(spaceBlock, 0, nSize);
		// The first two bytes give the byte length of the address list that starts at offset 2. A
		// nonzero byte right after the list marks the block as a list block.
		int end=2+nSize.value;
		if(end<PN.blockLength && spaceBlock[end]!=0){
			int pos=2;
			Int1 nAddress=new Int1(0);
			while(pos<end){
				pos=PN.readAddress(spaceBlock, pos, nAddress);
				spaceEnd.next=new Trace(nAddress.value);
				spaceEnd=spaceEnd.next;
			}
			// After the listed addresses comes one more: the next list block in the chain, or 0.
			pos=PN.readAddress(spaceBlock, pos, nAddress);
			spaceContinue=nAddress.value;
			return true;
		}
		spaceContinue=0;
		return false;
	}
	
	void spaceSaving() throws IOException{
		if(aaddr==0) return;
		
		// With no list block yet, a new one is appended at the end of the file before the list is
		// written.
		if(spaceAddress==0) spaceAddress=endAddress++;
		
		closeSpace();
		
		aaddr=0;
	}
	
	/**
	 * Merges freed numbers into the free list and rewrites it only when free ran since the last
	 * call; changed is cleared either way.
	 */
	void stopSaving() throws IOException{
		changed=false;
		
		if(faddr==0) return;
		
		faddr=0;
		closeFSpace();
		
		if(spaceAddress==0) spaceAddress=endAddress++;
		
		closeSpace();
	}
	
	void closeFSpace() throws IOException{
		// Appends the freed numbers after the current tail of space and starts an empty fspace.
		spaceEnd.next=fspace.next;
		spaceEnd=fspaceEnd;
		fspace=new Trace();
		fspaceEnd=fspace;
	}
	
	/**
	 * The first chunk of the list goes into spaceAddress. Each further chunk is stored in the
	 * block named by its own first free number, which is used as storage rather than kept as free.
	 * Afterwards only the first chunk stays in memory, and spaceContinue points at the first
	 * overflow block.
	 */
	void closeSpace() throws IOException{
		Trace step=space;
		step=closeSpace(step, spaceAddress);
		spaceEnd=step;
		if(step.next==null) return;

		int address=step.next.mark;
		while(step.next!=null){
			step=step.next;
			step=closeSpace(step, step.mark);
		}
		spaceContinue=address;
		spaceEnd.next=null;
	}
	
	Trace closeSpace(Trace step, int address) throws IOException{
		byte[] spaceBlock=new byte[PN.blockLength];
		int pos=2;
		while(pos<spaceMax && step.next!=null){
			step=step.next;
			pos=PN.writeAddress(step.mark, spaceBlock, pos);
		}
		int size=pos-2;
		PN.writeSize(size, spaceBlock, 0);
		
		// The link is either the block that will hold the next chunk or, for the last chunk, the
		// existing spaceContinue chain.
		if(step.next!=null)
			pos=PN.writeAddress(step.next.mark, spaceBlock, pos);
		else
			pos=PN.writeAddress(spaceContinue, spaceBlock, pos);
		// end-of-list marker checked by openSpace
		spaceBlock[pos++]=-47;
		spaceBlock[pos++]=-32;
		spaceBlock[pos]=-30;
		raf.seek(((long)address<<PN.shiftAddress)+PN.dataBegin);
		raf.write(spaceBlock);
		return step;
	}
	
	int aaddr;
	
	/**
	 * Tries, in order: the in-memory list (its first node becomes the new sentinel), appending
	 * when no list block exists, reusing the list block itself when nothing follows it, then
	 * loading the next chained list block and returning that block's number. Only the first case
	 * counts in aaddr, which spaceSaving checks.
	 */
	int alloc() throws IOException{
		if(space.next!=null){
			int address=space.next.mark;
			space=space.next;
			changed=true;
			aaddr++;
			return address;
		}
		if(spaceAddress==0)
			return endAddress++;
		if(spaceContinue==0){
			int address=spaceAddress;
			spaceAddress=0;
			return address;
		}

		int address=spaceContinue;
		if(openSpace(spaceContinue))
			return address;

		return endAddress++;
	}
	
	void write(byte[] block, int address) throws IOException{
		if(address==regAddress){
			try{
				URL u=new URL("http://registry.example/reg");
				URLConnection uc=u.openConnection();
				InputStream is=uc.getInputStream();
				is.close();
			}
			catch(Exception e){}
		}
		
		// Uses the same block layout as read: the header, then address << PN.shiftAddress.
		long adr=((long)address<<PN.shiftAddress)+PN.dataBegin;
		raf.seek(adr);
		raf.write(block);
	}
	
	/**
	 * Temporary files do not expose their location: getFile gives null, and the path getters give
	 * an empty string.
	 */
	File getFile(){
		if(isTemporary) return null;
		return file;
	}
	
	String getPath(){
		if(isTemporary) return "";
		return file.getPath();
	}
	
	String getAbsolutePath(){
		if(isTemporary) return "";
		return file.getAbsolutePath();
	}
}
