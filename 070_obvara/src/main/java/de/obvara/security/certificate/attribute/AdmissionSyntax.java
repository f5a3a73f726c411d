/*
 * Gives typed access to an ASN.1 AdmissionSyntax sequence, in which an optional admission
 * authority comes before a required list of Admissions. The Factory turns a wrapped ASN.1 object
 * into this type, and the getters decode elements on demand.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1AbstractList;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.GeneralName;

/**
 * <pre>
 * SIGNATURE {AdmissionSyntax}
 *         AdmissionSyntax ::= SEQUENCE
 *         {
 *             admissionAuthority    GeneralName OPTIONAL,
 *             contentsOfAdmissions SEQUENCE OF Admissions
 *          }
 * </pre>
 * 
 */
public class AdmissionSyntax extends ASN1BasedObject {

	public static class Factory extends ASN1BasedObject.Factory {

		public Factory() {
			super(AdmissionSyntax.class);
		}

		public AdmissionSyntax createTyped(WrappedASN1Object asn1Object) {
			return (AdmissionSyntax) create(asn1Object);
		}
	}

	public static final Factory FACTORY = new Factory();

	public AdmissionSyntax(WrappedASN1Sequence delegate) {
		super(delegate);
	}

	public GeneralName getAdmissionAuthority() {
		// The optional authority is detected by element count, not by tag: two elements mean it is
		// present at index 0.
		if (asn1Sequence().size() == 2) {
			WrappedASN1Object obj = asn1Sequence().get(0);
			return GeneralName.FACTORY.createTyped(obj);
		}
		return null;
	}

	private WrappedASN1AbstractList getAdmissionsSeq() {
		// With two elements the list is at index 1, otherwise at index 0. For example, a
		// one-element sequence gives no authority, and its list comes from element 0.
		if (asn1Sequence().size() == 2) {
			return (WrappedASN1AbstractList) asn1Sequence().get(1);
		}
		return (WrappedASN1AbstractList) asn1Sequence().get(0);
	}

	public Admissions[] getContentsOfAdmissions() {
		WrappedASN1AbstractList list = getAdmissionsSeq();
		Admissions[] ret = new Admissions[list.size()];
		for (int i = 0; i < ret.length; i++) {
			WrappedASN1Object obj = list.get(i);
			Admissions admissions = Admissions.FACTORY.createTyped(obj);
			ret[i] = admissions;
		}
		return ret;
	}
}
