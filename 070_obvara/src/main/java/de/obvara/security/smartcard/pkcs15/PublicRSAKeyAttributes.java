/*
 * Reads public RSA key attributes from a sequence: the key value at position 0, decoded into an
 * ObjectValue during initialization, the modulus length at 1, and the key info reference at 2.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;

/**
 * PublicRSAKeyAttributes (see specification)
 * 
 */
public class PublicRSAKeyAttributes extends ASN1SequenceBasedObject {

	static class Factory extends ASN1SequenceBasedObject.Factory {

		protected Factory(Class baseClazz) {
			super(baseClazz);
		}
	}

	/**
	 * The {@link Factory} instance to use for creation of {@link ASN1BasedObject}
	 * objects.
	 */
	public static final Factory FACTORY = new Factory(
			PublicRSAKeyAttributes.class);

	/**
	 * Set only by initializeAfterCreation; null before that.
	 */
	private ObjectValue value;

	public PublicRSAKeyAttributes(ASN1Object delegate) {
		super(delegate);
	}

	public Integer getKeyInfoReference() {
		return getBaseObjectAtAsInteger(2);
	}

	public Integer getModulusLength() {
		return getBaseObjectAtAsInteger(1);
	}

	public ObjectValue getValue() {
		return value;
	}

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			// A failure to decode position 0 is rethrown unchecked as ComponentException, so the
			// object is never left half-initialized.
			value = (ObjectValue) ObjectValue.FACTORY.create(getBaseObjectAt(0));
		} catch (ObjectCreationException e) {
			throw new ComponentException("error initializing object", e);
		}
	}

	@Override
	protected String toStringSequence() {
		// A getter returning null shows up as "null" through string concatenation, for example
		// "ModulusLength=2048 KeyInfoRef=null".
		StringBuffer sb = new StringBuffer();
		sb.append("ModulusLength=" + getModulusLength());
		sb.append(" KeyInfoRef=" + getKeyInfoReference());
		return sb.toString();
	}

}
