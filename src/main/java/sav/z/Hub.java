/*
 * Owns one root Node and its AssFile and acts as an Observable whose observers are notified and
 * then dropped on every reset. init loads the root block at address 0 and records its onset and
 * size. close saves, closes the file and, when the node keeps an address, replaces its block with
 * a four-byte address encoding. A node with count 0 is deleted instead of saved, if the delete
 * succeeds.
 */
package sav.z;

import java.io.File;
import java.io.IOException;
import java.util.Observable;

import sav.outfit.Int1;

class Hub extends Observable {
	Node			node;
	AssFile			af;
	/**
	 * Incremented by setUp and set back to zero by reset.
	 */
	long			state = 0;
	int				observation = 0;
	//---------------------------------------------------------------
	Hub() {
		af = new AssFile(this);
		node = new Node(this);
	}
	//---------------------------------------------------------------
	Hub(String path, boolean modify) throws IOException {
		af = new AssFile(this, path, modify);
		node = new Node(this);
		init();
	}
	//---------------------------------------------------------------
	void init() throws IOException {
		// Without an open random access file the node keeps its freshly constructed fields.
		if (af.raf == null)	return;
		node.count = -1;
		node.block = af.read(0);
		Int1	nSize = new Int1(0);
		node.onset = PN.readSize(node.block, 0, nSize);
		node.size = nSize.value;
		node.address = 0;
	}
	//---------------------------------------------------------------
	void reset() {
		setChanged();
		notifyObservers();
		// Observers are notified once and then all removed, so each must register again after a
		// reset.
		deleteObservers();
		state = 0;
	}
	//---------------------------------------------------------------
	boolean setUp() {	
		// Returns true while the counter stays positive; only a wrap past Long.MAX_VALUE to a
		// negative value takes the reset path and returns false.
		if (++state > 0)	return true;
		reset();
		return false;
	}
	//---------------------------------------------------------------
	void open() throws IOException {
		af.open();
		init();
		node.deploy();
	}
	//---------------------------------------------------------------
	void open(boolean modify) throws IOException {
		// The current node is stored before the file is reopened in the new mode, and it is then
		// reloaded through init and deploy.
		node.store();
		af.open(modify);
		init();
		node.deploy();
	}
	//---------------------------------------------------------------
	void close() throws IOException {
		// An empty node whose file deletes successfully skips the save and close; if the delete
		// fails, the normal close path runs.
		if (node.count == 0)	if (delete())	return;
		node.save();
		af.close();
		// A negative address ends close here, so ploy, the address block and reset are skipped.
		if (node.address < 0)	return;
		node.ploy();
		node.block = new byte[4];
		node.onset = 0;
		node.size = PN.writeAddress(node.address, node.block, node.onset);
		node.address = -1;
		reset();
	}
	//---------------------------------------------------------------
	boolean delete() throws IOException {
		if (!af.delete())	return false;
		node.delete();
		reset();
		return true;
	}
	//---------------------------------------------------------------
	void save() throws IOException {
		node.save();
	}
	//---------------------------------------------------------------
	void store() throws IOException {
		// Observers are notified only when node.store() returns true.
		if (node.store())	reset();

	}
	//---------------------------------------------------------------
	void restore() throws IOException {
		if (node.restore())	reset();
	}
	//---------------------------------------------------------------
	File getFile() {
		return af.getFile();
	}
	//---------------------------------------------------------------
	String getPath() {
		return af.getPath();
	}
	//---------------------------------------------------------------
	String getAbsolutePath() {
		return af.getAbsolutePath();
	}
}
