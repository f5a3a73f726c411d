/*
 * Wraps a file specification dictionary, which keeps file names under flavor keys such as F, UF,
 * DOS, Mac and Unix, and embedded file streams under the same keys inside the /EF subdictionary.
 * The getters and setters take the flavor name, so a name and its embedded file are paired by key.
 * removeFlavor drops both and deletes /EF once it is empty, and setEmbeddedFile creates /EF on
 * first use.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A file specification dictionary (/Type /Filespec): file names per flavor (F, UF, DOS, Mac,
 * Unix) and embedded files per flavor (/EF).
 */
public class PDFileSpecification extends PDObject {

	static public final COSName CN_Type_Filespec = COSName.constant("Filespec");

	static public final COSName DK_F = COSName.constant("F");

	static public final COSName DK_UF = COSName.constant("UF");

	static public final COSName CN_F_DOS = COSName.constant("DOS");

	static public final COSName CN_F_Mac = COSName.constant("Mac");

	static public final COSName CN_F_Unix = COSName.constant("Unix");

	static public final COSName DK_EF = COSName.constant("EF");

	static public final COSName DK_Desc = COSName.constant("Desc");

	static public final COSName DK_AFRelationship = COSName.constant("AFRelationship");

	static public final COSName CN_Unspecified = COSName.constant("Unspecified");

	static public final MetaClass<PDFileSpecification> META = new MetaClass<>(PDFileSpecification.class,
			PDFileSpecification::new);

	protected PDFileSpecification(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Filespec;
	}

	/**
	 * The embedded file of flavor, or null.
	 */
	public PDEmbeddedFile getEmbeddedFile(COSName flavor) {
		// A missing /EF, an /EF that is no dictionary, or a flavor absent from it gives null.
		COSDictionary ef = cosGetField(DK_EF).asDictionary();
		return ef == null ? null : PDEmbeddedFile.META.createFromCos(ef.get(flavor));
	}

	/**
	 * The file name of flavor, or null.
	 */
	public String getFileSpecificationString(COSName flavor) {
		// The flavor is used directly as the dictionary key, e.g. DK_UF reads /UF.
		return getFieldString(flavor, null);
	}

	/**
	 * Remove the file name and embedded file of flavor.
	 */
	public void removeFlavor(COSName flavor) {
		cosRemoveField(flavor);
		COSDictionary ef = cosGetField(DK_EF).asDictionary();
		if (ef != null) {
			ef.remove(flavor);
			// An /EF left empty by the removal is dropped as a whole.
			if (ef.size() == 0) {
				cosRemoveField(DK_EF);
			}
		}
	}

	public void setAFRelationship(COSName relationship) {
		cosSetField(DK_AFRelationship, relationship);
	}

	public void setDescription(String description) {
		// Null removes /Desc instead of storing an empty string.
		cosSetField(DK_Desc, description == null ? null : COSString.create(description));
	}

	public void setEmbeddedFile(COSName flavor, PDEmbeddedFile file) {
		COSDictionary ef = cosGetField(DK_EF).asDictionary();
		if (ef == null) {
			ef = COSDictionary.create();
			cosSetField(DK_EF, ef);
		}
		// The stream is marked indirect before it is stored, so /EF holds a reference to it.
		file.cosGetObject().beIndirect();
		ef.put(flavor, file.cosGetObject());
	}

	public void setFileSpecificationString(COSName flavor, String name) {
		// Null removes the name of that flavor.
		cosSetField(flavor, name == null ? null : COSString.create(name));
	}
}
