/*
 * Wraps a file attachment annotation, reports FileAttachment as its expected subtype and exposes
 * its /FS entry as a file specification.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A file attachment annotation (/Subtype /FileAttachment).
 */
public class PDFileAttachmentAnnotation extends PDAnnotation {

	static public final COSName CN_Subtype_FileAttachment = COSName.constant("FileAttachment");

	static public final COSName DK_FS = COSName.constant("FS");

	protected PDFileAttachmentAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_FileAttachment;
	}

	/**
	 * The attached file (/FS), or null.
	 */
	public PDFileSpecification getFileSpecification() {
		// createFromCos gives null when /FS is absent or COS null, and returns the existing
		// wrapper if the dictionary already has one.
		return PDFileSpecification.META.createFromCos(cosGetField(DK_FS));
	}
}
