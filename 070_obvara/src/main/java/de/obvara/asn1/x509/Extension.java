package de.obvara.asn1.x509;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Boolean;
import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;
import de.obvara.asn1.basic.WrappedASN1Sequence;

/**
 * The X509 {@link Extension} class.
 * 
 * <pre>
 *  Extension  ::=  SEQUENCE  {
 *       extnID      OBJECT IDENTIFIER,
 *       critical    BOOLEAN DEFAULT FALSE,
 *       extnValue   OCTET STRING  }
 * </pre>
 */
public class Extension extends ASN1BasedObject {

	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(Extension.class);
		}

		public Extension createTyped(WrappedASN1Object object) {
			return (Extension) create(object);
		}
	}

	static public final Extension.Factory FACTORY = new Extension.Factory();

	public Extension() {
		super(new WrappedASN1Sequence());
	}

	public Extension(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	/**
	 * critical is DEFAULT FALSE and may be omitted. Without it the value sits at index 1, with it
	 * at index 2.
	 */
	public WrappedASN1OctetString asn1GetValue() {
		WrappedASN1Object object = asn1Sequence().get(1);
		if (object.isBoolean()) {
			object = asn1Sequence().get(2);
		}
		return (WrappedASN1OctetString) object;
	}

	public String getId() {
		return ((WrappedASN1Identifier) asn1Sequence().get(0)).getId();
	}

	public byte[] getValue() {
		// Returns the raw extnValue octets, which hold the DER encoding of the extension-specific
		// type.
		return asn1GetValue().getOctets();
	}

	public boolean isCritical() {
		WrappedASN1Object object = asn1Sequence().get(1);
		if (object.isBoolean()) {
			return ((WrappedASN1Boolean) object).isTrue();
		}
		// An absent flag means false, as the DEFAULT requires.
		return false;
	}

	/**
	 * setCritical writes index 1 and so assumes the three-element layout with the flag present.
	 * setValue replaces the value at index 1 when the flag is omitted, otherwise writes index 2.
	 */
	public void setCritical(boolean critical) {
		asn1Sequence().set(1, new WrappedASN1Boolean(critical));
	}

	public void setId(String id) {
		asn1Sequence().set(0, new WrappedASN1Identifier(id));
	}

	public void setValue(byte[] val) {
		WrappedASN1Object object = asn1Sequence().get(1);
		asn1Sequence().set(object instanceof WrappedASN1OctetString ? 1 : 2, new WrappedASN1OctetString(val));
	}

}
