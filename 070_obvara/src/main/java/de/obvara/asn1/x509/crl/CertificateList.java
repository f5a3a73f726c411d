/*
 * Models a signed CRL as a three-element SEQUENCE: the to-be-signed list at index 0, the signature
 * algorithm at 1 and the signature bits at 2. Getters wrap the stored element through the target
 * type's factory. Setters put the argument's wrapped object back at the same fixed index.
 */
package de.obvara.asn1.x509.crl;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1BitString;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.AlgorithmIdentifier;

/***************************************************************************
 * 
 * <pre>
 * CertificateList  ::=  SEQUENCE  {
 *     tbsCertList          TBSCertList,
 *     signatureAlgorithm   AlgorithmIdentifier,
 *     signatureValue       BIT STRING  }
 * </pre>
 */
public class CertificateList extends ASN1Based {

	/***************************************************************************
	 * factory
	 */
	public static class Factory extends ASN1Based.Factory<CertificateList> {

		public Factory() {
			super(CertificateList.class);
		}

		@Override
		public CertificateList createTyped(WrappedASN1Object wrappedASN1Object) {
			return (CertificateList) create(wrappedASN1Object);
		}

	}

	static public final Factory FACTORY = new Factory();

	public CertificateList(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return AlgorithmIdentifier.FACTORY.createTyped(asn1Sequence().get(1));
	}

	/**
	 * Casts index 2 to a bit string, so any other element type there raises ClassCastException;
	 * the returned bytes are whatever getBytes gives.
	 */
	public byte[] getSignatureValue() {
		final WrappedASN1BitString object = ((WrappedASN1BitString) asn1Sequence()
				.get(2));
		return (object.getBytes());
	}

	public TBSCertList getTBSCertList() {
		return TBSCertList.FACTORY.createTyped(asn1Sequence().get(0));
	}

	public void setSignatureAlgorithm(AlgorithmIdentifier identifier) {
		asn1Sequence().set(1, identifier.getWrappedObject());
	}

	/**
	 * Wraps the raw bytes in a new bit string and replaces index 2, the counterpart of
	 * getSignatureValue.
	 */
	public void setSignatureValue(byte[] data) {
		asn1Sequence().set(2, new WrappedASN1BitString(data));
	}

	public void setTBSCertList(TBSCertList parseObject) {
		asn1Sequence().set(0, parseObject.getWrappedObject());
	}

}
