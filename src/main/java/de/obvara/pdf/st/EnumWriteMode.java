package de.obvara.pdf.st;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * How a document is written: as a whole new file, or as an incremental update appended to the
 * bytes read (earlier revisions stay byte for byte). UNDEFINED lets the document decide:
 * incremental when it was read from a file and its encryption is unchanged, full otherwise.
 */
public class EnumWriteMode extends EnumItem {

	static public final EnumMeta<EnumWriteMode> META = getMeta(EnumWriteMode.class);

	static public final EnumWriteMode UNDEFINED = new EnumWriteMode("undefined");

	static public final EnumWriteMode FULL = new EnumWriteMode("full");

	static public final EnumWriteMode INCREMENTAL = new EnumWriteMode("incremental");

	static {
		UNDEFINED.setDefault();
	}

	protected EnumWriteMode(String id) {
		super(id);
	}

	public boolean isFull() {
		return this == FULL;
	}

	public boolean isIncremental() {
		return this == INCREMENTAL;
	}

	public boolean isUndefined() {
		return this == UNDEFINED;
	}
}
