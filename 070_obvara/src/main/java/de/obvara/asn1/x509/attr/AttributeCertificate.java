package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1BitString;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.x509.CommonCertificate;

/**
 * A class representing an Attribute Certificate.
 */
public class AttributeCertificate extends CommonCertificate {

	public static class Factory extends ASN1Based.Factory<AttributeCertificate> {
		public Factory() {
			super(AttributeCertificate.class);
		}

		public AttributeCertificate createTyped(WrappedASN1Object object) {
			return (AttributeCertificate) create(object);
		}
	}

	public static final Factory FACTORY = new Factory();

	public AttributeCertificate() {
		this(new WrappedASN1Sequence());
	}

	/**
	 * Create an attribute certificate wrapping the given sequence.
	 */
	public AttributeCertificate(WrappedASN1Sequence s) {
		// Fields are read by position: 0 is the info, 1 the signature algorithm and 2 the
		// signature bit string. The getters and setters only work if the sequence already holds
		// these three elements.
		super(s);
	}

	/**
	 * @return The attributeCertificateInfo.
	 */
	public AttributeCertificateInfo getAttributeCertificateInfo() {
		return AttributeCertificateInfo.FACTORY.createTyped(asn1Sequence().get(0));
	}

	/**
	 * Set the attributeCertificateInfo.
	 * 
	 * @param attributeCertificateInfo
	 *            The attributeCertificateInfo to set.
	 */
	public void setAttributeCertificateInfo(AttributeCertificateInfo attributeCertificateInfo) {
		asn1Sequence().set(0, attributeCertificateInfo.getWrappedObject());
	}

	/**
	 * @return The signature algorithm.
	 */
	public AlgorithmIdentifier getSignatureAlgorithm() {
		return AlgorithmIdentifier.FACTORY.createTyped(asn1Sequence().get(1));
	}

	/**
	 * Set the signatureAlgorithm.
	 * 
	 * @param signatureAlgorithm
	 *            The signatureAlgorithm to set.
	 */
	public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgorithm) {
		asn1Sequence().set(1, signatureAlgorithm.getWrappedObject());
	}

	/**
	 * @return The signature value.
	 */
	public byte[] getSignatureValue() {
		// Throws ClassCastException if element 2 is not a bit string.
		return ((WrappedASN1BitString) asn1Sequence().get(2)).getBytes();
	}

	/**
	 * Set the signatureValue.
	 * 
	 * @param signatureValue
	 *            The signatureValue to set.
	 */
	public void setSignatureValue(byte[] signatureValue) {
		// Replaces element 2 with a new bit string built from the given bytes, leaving elements 0
		// and 1 untouched.
		asn1Sequence().set(2, new WrappedASN1BitString(signatureValue));
	}

	/**
	 * @return Is this object representing an attribute certificate? This is
	 *         always "true".
	 */
	@Override
	public boolean isAttributeCertificate() {
		// Lets code holding a CommonCertificate tell attribute certificates apart without an
		// instanceof check.
		return true;
	}

}
