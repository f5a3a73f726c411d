package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A document time stamp (/Type /DocTimeStamp): a signature dictionary holding an RFC 3161
 * time stamp token.
 */
public class PDDocumentTimeStamp extends PDSignature {

	static public final COSName CN_Type_DocTimeStamp = COSName.constant("DocTimeStamp");

	static public final MetaClass<PDDocumentTimeStamp> META = new MetaClass<>(PDDocumentTimeStamp.class,
			PDDocumentTimeStamp::new);

	protected PDDocumentTimeStamp(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_DocTimeStamp;
	}
}
