/*
 * Models one X.509 extension as a sequence: object identifier at child 0, an optional critical
 * boolean at child 1, then the octet string value at child 1 or 2. Readers find the boolean and
 * the value by type from index 1, so they work whether the flag is present or not. Writers check
 * isCriticalExistent to choose between overwriting, inserting or shifting the value's index.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;

@SuppressWarnings("serial")
public class Extension extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<Extension> {
	};

	public static final Factory FACTORY = new Factory();

	public Extension() {
		super();
	}

	public ASN1OctetString asn1GetValue() {
		// Searching by type from child 1 skips over a critical flag if one precedes the value.
		ASN1ValueHolder valueHolder = getValueHolder().getNextTyped(1,
				ASN1OctetString.class);
		return valueHolder.toDEROctetString();
	}

	public String getId() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public byte[] getValue() {
		ASN1OctetString derOctetString = asn1GetValue();
		byte[] bytes = derOctetString.getOctets();
		return bytes;
	}

	public boolean isCritical() {
		ASN1ValueHolder valueHolder = getValueHolder().getNextTyped(1,
				ASN1Boolean.class);
		// An absent flag reads as false, the DER default for this field.
		if (valueHolder == null) {
			return false;
		}
		ASN1Boolean derBoolean = valueHolder.toDERBoolean();
		return derBoolean.isTrue();
	}

	protected boolean isCriticalExistent() {
		return getValueHolder().getNextTyped(1, ASN1Boolean.class) != null;
	}

	public void setCritical(boolean b) {
		// optional
		if (b) {
			if (isCriticalExistent()) {
				getValueHolder().setChild(1, ASN1Boolean.getInstance(b));
			} else {
				getValueHolder().insertChild(1, ASN1Boolean.getInstance(b));
			}
		} else {
			if (isCriticalExistent()) {
				getValueHolder().setChild(1, ASN1Boolean.getInstance(b));
			}
		}
	}

	public void setId(String id) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(id));
	}

	public void setValue(byte[] b) {
		// With no critical flag the value is child 1; with one it is child 2.
		int n = 1;
		if (isCriticalExistent()) {
			n++;
		}
		getValueHolder().setChild(n, new DEROctetString(b));
	}

}
