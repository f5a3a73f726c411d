package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * ESSCertIDv2 (RFC 5035): SEQUENCE { hashAlgorithm AlgorithmIdentifier DEFAULT sha256, certHash
 * OCTET STRING, issuerSerial IssuerSerial OPTIONAL }.
 */
public class ESSCertIDv2 extends ESSCertID {

	public static class Factory extends ESSCertID.Factory<ESSCertIDv2> {
		//
	}

	static public final Factory FACTORY = new Factory();

	static public final String OID_SHA256 = "2.16.840.1.101.3.4.2.1"; //$NON-NLS-1$

	public ESSCertIDv2() {
		super();
	}

	@Override
	protected boolean containsHashAlgorithm() {
		ASN1ValueHolder child = getValueHolder().getChild(0);
		return child != null && child.isSequence();
	}

	@Override
	protected String defaultHashAlgorithmOID() {
		return OID_SHA256;
	}

	/**
	 * Sets the hash algorithm; the default (SHA-256) is left out of the encoding.
	 */
	public void setHashAlgorithmOID(String oid) {
		boolean contained = containsHashAlgorithm();
		if (OID_SHA256.equals(oid)) {
			if (contained) {
				// the DER encoding omits a DEFAULT value: move the hash and serial down
				ASN1ValueHolder hash = getValueHolder().getChild(1);
				ASN1ValueHolder serial = getValueHolder().getChild(2);
				setValueHolder(new de.obvara.asn1.model.ASN1SequenceHolder());
				getValueHolder().setChild(0, hash);
				if (serial != null) {
					getValueHolder().setChild(1, serial);
				}
			}
			return;
		}
		AlgorithmIdentifier algorithm = AlgorithmIdentifier.create(oid);
		if (contained) {
			getValueHolder().setChild(0, algorithm);
		} else {
			getValueHolder().insertChild(0, algorithm);
		}
	}
}
