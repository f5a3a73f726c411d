package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The lock of a signature field (/Lock): the fields locked when the field is signed.
 */
public class PDSignatureLock extends PDFieldLockBase {

	static public final COSName CN_Type_SigFieldLock = COSName.constant("SigFieldLock");

	static public final MetaClass<PDSignatureLock> META = new MetaClass<>(PDSignatureLock.class,
			PDSignatureLock::new);

	protected PDSignatureLock(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_SigFieldLock;
	}
}
