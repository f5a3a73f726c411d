/*
 * Holds one key and its value from a name tree's /Names array; the constructor stores both
 * references without null checks.
 */
package de.obvara.pdf.cds;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A key and value of a name tree.
 */
public class CDSNameTreeEntry {

	private final COSString name;

	private final COSObject value;

	public CDSNameTreeEntry(COSString name, COSObject value) {
		this.name = name;
		this.value = value;
	}

	public COSString getName() {
		return name;
	}

	public COSObject getValue() {
		return value;
	}
}
