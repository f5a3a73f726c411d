/*
 * Wraps one build data dictionary of a signature's build properties. It has setters for the name,
 * revision, version, OS and a warning flag, and a getter for the name.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBoolean;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * One entry of the signature build properties (/Filter, /PubSec, /App).
 */
public class PDBuildData extends PDObject {

	static public final COSName DK_Name = COSName.constant("Name");

	static public final COSName DK_R = COSName.constant("R");

	static public final COSName DK_V = COSName.constant("V");

	static public final COSName DK_OS = COSName.constant("OS");

	static public final COSName DK_NonEFontNoWarn = COSName.constant("NonEFontNoWarn");

	static public final MetaClass<PDBuildData> META = new MetaClass<>(PDBuildData.class, PDBuildData::new);

	protected PDBuildData(COSObject object) {
		super(object);
	}

	public String getName() {
		return getFieldString(DK_Name, null);
	}

	public void setName(String name) {
		// The name is stored as a PDF name object, not a string; a null name is handed to
		// cosSetField as null.
		cosSetField(DK_Name, name == null ? null : COSName.createUTF8(name));
	}

	public void setNonEFontNoWarn(boolean value) {
		// The flag is written as a COSBoolean even when it is false.
		cosSetField(DK_NonEFontNoWarn, COSBoolean.create(value));
	}

	public void setOS(String os) {
		// /OS is written as a one-element array of names, and a null os becomes a name built from
		// the empty string, so the array always has exactly one element.
		COSArray array = COSArray.create(1);
		array.add(COSName.createUTF8(os == null ? "" : os));
		cosSetField(DK_OS, array);
	}

	public void setR(int revision) {
		// The revision and the version are stored as integers as given, with no range check.
		cosSetField(DK_R, COSInteger.create(revision));
	}

	public void setV(int version) {
		cosSetField(DK_V, COSInteger.create(version));
	}
}
