/*
 * Gives typed access to an ASN.1 Admissions sequence. Its tagged optional admission authority and
 * naming authority and its untagged list of profession infos are decoded on demand, and the
 * Factory turns a wrapped ASN.1 object into this type.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.GeneralName;

/**
 * <pre>
 * SIGNATURE {Admissions}
 *         Admissions ::= SEQUENCE
 *         {
 *             admissionAuthority        [0] EXPLICIT GeneralName OPTIONAL,
 *             namingAuthority           [1] EXPLICIT NamingAuthority OPTIONAL,
 *             professionInfos           SEQUENCE OF ProfessionInfo
 *         }
 * </pre>
 * 
 */
public class Admissions extends ASN1BasedObject {

	public static class Factory extends ASN1BasedObject.Factory {

		public Factory() {
			super(Admissions.class);
		}

		public Admissions createTyped(WrappedASN1Object asn1Object) {
			return (Admissions) create(asn1Object);
		}
	}

	public static final Admissions.Factory FACTORY = new Factory();

	public Admissions(WrappedASN1Sequence delegate) {
		super(delegate);
	}

	/**
	 * Looks up the element with context tag [0] and returns null when the sequence has none.
	 */
	public GeneralName getAdmissionAuthority() {
		WrappedASN1Object obj = asn1Sequence()
				.getNextTagged(0, 0);
		if (obj != null) {
			return GeneralName.FACTORY.createTyped(obj);
		}
		return null;
	}

	/**
	 * Does the same lookup for tag [1] and returns null when it is absent.
	 */
	public NamingAuthority getNamingAuthority() {
		WrappedASN1Object obj = asn1Sequence()
				.getNextTagged(0, 1);
		if (obj != null) {
			return NamingAuthority.FACTORY.createTyped(obj);
		}
		return null;
	}

	/**
	 * Uses the first untagged element, which must be a sequence; an empty one yields an empty
	 * array rather than null.
	 */
	public ProfessionInfo[] getProfessionInfos() {
		WrappedASN1Sequence obj = (WrappedASN1Sequence) asn1Sequence()
				.getNextNotTagged(0);
		ProfessionInfo[] ret = new ProfessionInfo[obj.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = ProfessionInfo.FACTORY.createTyped(obj.get(i));
		}
		return ret;
	}
}
