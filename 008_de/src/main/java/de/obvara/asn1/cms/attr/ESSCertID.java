/*
 * Maps a sequence that has an optional hash algorithm first, then the certificate hash, then
 * issuer-serial. Whether child 0 is a sequence decides if the algorithm is present. The index
 * helpers use this to shift the later fields by one, and the setters write at those indexes. When
 * the algorithm is absent, its getter falls back to OID_SHA1.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.IssuerSerial;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;

//@asn1 ESSCertID --> ASN1Sequence
public class ESSCertID extends ASN1Based {

	public static class Factory<T extends ESSCertID> extends ASN1Based.Factory<T> {
		//
	}

	static public final Factory<ESSCertID> FACTORY = new Factory<>();

	static public final String OID_SHA1 = "1.3.14.3.2.26"; //$NON-NLS-1$

	/**
	 * An algorithm identifier is encoded as a sequence and the hash as an octet string, so the
	 * type of child 0 shows whether the optional field is there. A missing child counts as absent.
	 */
	protected boolean containsHashAlgorithm() {
		ASN1ValueHolder child = getValueHolder().getChild(0);
		return child != null && child.isSequence();
	}

	protected String defaultHashAlgorithmOID() {
		return OID_SHA1;
	}

	// @asn1 certHash --> ASN1Octetstring (mapped to byte array)
	public byte[] getCertHash() {
		return ((ASN1OctetString) getValueHolder().getNextTyped(0,
				DEROctetString.class).toDEROctetString()).getOctets();
	}

	// @asn1 hashAlgorithm --> AlgorithmIdentifier
	public String getHashAlgorithmOID() {
		ASN1ValueHolder child = getValueHolder().getChild(0);
		// Example: with children [hash, issuerSerial], child 0 is an octet string, so the default
		// OID is returned.
		if (!child.isSequence()) {
			return defaultHashAlgorithmOID();
		}
		return AlgorithmIdentifier.FACTORY.create(child).getAlgorithm();
	}

	// @asn1 issuerSerial --> IssuerSerial
	public IssuerSerial getIssuerSerial() {
		return IssuerSerial.FACTORY.create(getValueHolder().getNextTyped(1,
				ASN1Sequence.class));
	}

	// @algorithm depends on "optional hashAlgorithm"
	protected int indexCertHash() {
		// Example: [algId, hash, issuerSerial] gives 1, while [hash, issuerSerial] gives 0.
		return containsHashAlgorithm() ? 1 : 0;
	}

	protected int indexHashAlgorithm() {
		return 0;
	}

	// @algorithm depends on "optional hashAlgorithm"
	protected int indexIssuerSerial() {
		// Follows the same rule as indexCertHash, one position later: 2 with the algorithm
		// present, 1 without it.
		return containsHashAlgorithm() ? 2 : 1;
	}

	public void setCertHash(byte[] value) {
		getValueHolder().setChild(indexCertHash(), new DEROctetString(value));
	}

	public void setIssuerSerial(IssuerSerial value) {
		getValueHolder().setChild(indexIssuerSerial(), value);
	}

}
