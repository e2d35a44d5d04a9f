package sav.z;

import java.io.File;

public abstract class Warning {
	int stmBegin;

	int pos;

	String name;

	File fData;

	int pData;

	int pSource;

	int iLine;

	int iPos;

	String message;

	/**
	 * Derives a 1-based line and column from the offset pos in stm.text, then prints the warning.
	 */
	void equip(String name, Statement stm, int pos, String message) {
		this.name = name;
		this.pSource = stm.pSource;
		this.fData = stm.getFData();
		this.pData = stm.getPData();
		this.pos = pos;
		this.message = message;
		stmBegin = stm.expressBegin();
		iLine = stm.getLineNumber();
		int p;
		// Adds one line for each newline between the statement's start and pos.
		for (p = stm.begin(); p < pos; p++) {
			char c = stm.text.charAt(p);
			if (c == '\n')
				iLine++;
		}
		iPos = 1;
		// Counts back to the previous line break. For text "ab\ncd" and pos 4, iPos is 2.
		for (p = pos - 1; p >= 0; p--) {
			char c = stm.text.charAt(p);
			if (c == '\n' || c == '\r')
				break;
			iPos++;
		}
		// A statement with a root reports through the root's session.
		if (stm.root != null)
			stm.root.ss.printMessage(toString());
		else
			stm.ss.printMessage(toString());
	}

	void equip(Session ss, String name, int pSource, File fData, int pData, int iLine, int iPos, String message) {
		this.name = name;
		this.message = message;
		this.iLine = iLine;
		this.iPos = iPos;
		this.fData = fData;
		this.pData = pData;
		this.pSource = pSource;
		// -1 marks that no statement is attached. pos becomes the 0-based column, so position()
		// gives pData plus that column.
		stmBegin = -1;
		pos = iPos - 1;
		ss.printMessage(toString());
	}

	/**
	 * Returns a string representation of the warning: its name, data file,
	 * data position, line and column, and message.
	 * 
	 * @return a string representation of the object.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(name);
		// Zero and null parts are left out. A zero line still prints as "(, 5)".
		if (fData != null || pData != 0) {
			sb.append(": ");
			if (fData != null)
				sb.append(fData.getName());
			if (pData != 0)
				sb.append(", ").append(pData);
		}
		if (iLine != 0 || iPos != 0) {
			sb.append(": (");
			if (iLine != 0)
				sb.append(iLine);
			sb.append(", ");
			if (iPos != 0)
				sb.append(iPos);
			sb.append(")");
		}
		if (message != null) {
			sb.append(": ");
			sb.append(message);
		}
		return sb.toString();
	}

	public String name() {
		return name;
	}

	/**
	 * Returns the warning position in the Source.
	 * 
	 * @return The wargning position in the Source.
	 */
	public int position() {
		if (fData != null)
			return pSource;
		return pData + pos;
	}

	/**
	 * Returns the text of the error message.
	 * 
	 * @return The text of the error message.
	 */
	public String message() {
		return message;
	}

}
