/*
 * Wraps a common private key attribute sequence and exposes its first element, an OCTET STRING, as
 * the subject name, which toString shows in hex.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.tools.hex.HexTools;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public class CommonPrivateKeyAttributes extends ASN1SequenceBasedObject {

	static class Factory extends ASN1BasedObject.Factory {
		@SuppressWarnings("rawtypes")
		protected Factory(Class instanceClass) {
			super(instanceClass);
		}
	}

	public final static Factory FACTORY = new Factory(
			CommonPrivateKeyAttributes.Factory.class.getDeclaringClass());

	/**
	 * The base factory builds instances by reflection with an ASN1Object parameter type, which
	 * matches this constructor.
	 */
	public CommonPrivateKeyAttributes(ASN1Object baseObject) {
		super(baseObject);
	}

	public byte[] getSubjectName() {
		ASN1Primitive object = getBaseObjectAt(0);
		if (object instanceof ASN1OctetString) {
			return ((ASN1OctetString) object).getOctets();
		}
		// Any other type at element 0, or an empty sequence, gives null.
		return null;
	}

	@Override
	protected String toStringSequence() {
		StringBuffer result = new StringBuffer();
		if (getSubjectName() != null) {
			result.append("SubjectName="
					+ HexTools.bytesToHexString(getSubjectName()));
		}
		return result.toString();
	}

}
