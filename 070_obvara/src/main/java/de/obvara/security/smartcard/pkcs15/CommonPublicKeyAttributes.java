/*
 * Wraps an ASN.1 sequence of public key attributes. getSubjectName reads element 0 directly on
 * each call. initializeAfterCreation builds a Usage from tagged element 0 and keeps it in a field,
 * so getTrustedUsage returns that field's value, which is null until the method has run.
 * toStringSequence renders whichever of the two values are present.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.component.ComponentException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public class CommonPublicKeyAttributes extends ASN1SequenceBasedObject {

	static class Factory extends ASN1BasedObject.Factory {

		protected Factory(final Class theInstanceClass) {
			super(theInstanceClass);
		}
	}

	/**
	 * getDeclaringClass of the nested Factory is the enclosing class, so this factory creates
	 * CommonPublicKeyAttributes instances.
	 */
	public static final Factory FACTORY = new Factory(
			CommonPublicKeyAttributes.Factory.class.getDeclaringClass());

	private Usage trustedUsage;

	public CommonPublicKeyAttributes(final ASN1Object object) {
		super(object);
	}

	public byte[] getSubjectName() {
		// Returns null unless element 0 is an octet string.
		final ASN1Primitive derObject = getBaseObjectAt(0);
		if (derObject instanceof ASN1OctetString) {
			return ((ASN1OctetString) derObject).getOctets();
		}
		return null;
	}

	public Usage getTrustedUsage() {
		return trustedUsage;
	}

	@Override
	public void initializeAfterCreation() {
		super.initializeAfterCreation();
		try {
			trustedUsage = (Usage) Usage.FACTORY
					.create(getBaseObjectTagged(0));
		} catch (final ObjectCreationException e) {
			// The override declares no checked exceptions, so creation failures are rethrown
			// wrapped in a ComponentException.
			throw new ComponentException("error initializing object", e);
		}
	}

	@Override
	protected String toStringSequence() {
		final StringBuffer buffer = new StringBuffer();
		// The two parts are appended with no separator between them.
		if (getSubjectName() != null) {
			buffer.append("SubjectName="
					+ HexTools.bytesToHexString(getSubjectName()));
		}
		if (getTrustedUsage() != null) {
			buffer.append(getTrustedUsage());
		}
		return buffer.toString();
	}
}
