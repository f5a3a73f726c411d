package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * X.520 DirectoryString: a CHOICE of the string types (teletex, printable, universal, UTF8, BMP).
 */
public class DirectoryString extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<DirectoryString> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	public DirectoryString() {
		super();
	}

	/**
	 * The text of whichever string type is held; null when the value is no string.
	 */
	public String getString() {
		ASN1Primitive value = toASN1Primitive();
		if (value instanceof ASN1String) {
			return ((ASN1String) value).getString();
		}
		return null;
	}

	/**
	 * Stores the text as UTF8String.
	 */
	public void setString(String value) {
		getValueHolder().setValue(new DERUTF8String(value));
	}
}
