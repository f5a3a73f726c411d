package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A signature field.
 */
public class PDAFSignatureField extends PDAcroFormField {

	static public final COSName DK_Lock = COSName.constant("Lock");

	static public final COSName DK_SV = COSName.constant("SV");

	static public final MetaClass<PDAFSignatureField> META = new MetaClass<>(PDAFSignatureField.class,
			PDAFSignatureField::new);

	protected PDAFSignatureField(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedFieldType() {
		return CN_FT_Sig;
	}

	/**
	 * The field lock (/Lock), or null.
	 */
	public PDSignatureLock getLock() {
		return PDSignatureLock.META.createFromCos(cosGetField(DK_Lock));
	}

	/**
	 * The signature (/V), or null if the field is not signed.
	 */
	public PDSignature getSignature() {
		COSObject value = cosGetValue();
		if (value.asDictionary() == null) {
			return null;
		}
		return PDSignature.META.createFromCos(value);
	}

	public boolean isSigned() {
		return getSignature() != null;
	}

	public void setLock(PDSignatureLock lock) {
		cosSetField(DK_Lock, lock == null ? null : lock.cosGetObject());
	}

	/**
	 * Make signature the value of this field.
	 */
	public void setSignature(PDSignature signature) {
		if (signature != null) {
			signature.cosGetObject().beIndirect();
		}
		cosSetValue(signature == null ? null : signature.cosGetObject());
	}
}
