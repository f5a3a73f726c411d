/*
 * Typed view over a wrapped ASN.1 SEQUENCE that holds tbsCertificate, signatureAlgorithm and
 * signatureValue at positions 0, 1 and 2. Getters build new typed wrappers over those elements
 * through the factories of the matching classes, and setters replace elements in the same
 * sequence. The matches methods compare the certificate against issuer plus serial, the serial
 * alone, or a subject key identifier, and each reads its data from the TBS part.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1BitString;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.SubjectKeyIdentifier;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * The X509 Certificate base class.
 * 
 * <pre>
 *    Certificate  ::=  SEQUENCE  {
 *         tbsCertificate       TBSCertificate,
 *         signatureAlgorithm   AlgorithmIdentifier,
 *         signatureValue       BIT STRING  }
 * </pre>
 * 
 * <blockquote> Certificates are produced by Certificate Authorities. The
 * signatureValue field contains a signature of the tbsCertificate. The
 * certificate is valid only if the signatureValue verifies with the CA
 * verification key. </blockquote>
 */
public class Certificate extends CommonCertificate {

	static public class Factory extends ASN1Based.Factory<Certificate> {
		public Factory() {
			super(Certificate.class);
		}

		public Certificate createTyped(WrappedASN1Object object) {
			return (Certificate) create(object);
		}
	}

	/**
	 * Shared factory that lets other classes wrap a generic element as a Certificate through
	 * createTyped.
	 */
	static public final Certificate.Factory FACTORY = new Certificate.Factory();

	public Certificate() {
		// Starts from an empty sequence, which the three setters then fill at positions 0, 1 and
		// 2.
		this(new WrappedASN1Sequence());
	}

	public Certificate(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		// Built fresh on each call from the issuer name and serial number of the TBS part.
		return new IssuerAndSerialNumber(getIssuerName(), getSerialNumber());
	}

	public Name getIssuerName() {
		return getTBSCertificate().getIssuer();
	}

	public CertificateSerialNumber getSerialNumber() {
		return getTBSCertificate().getSerialNumber();
	}

	public AlgorithmIdentifier getSignatureAlgorithm() {
		return AlgorithmIdentifier.FACTORY.createTyped(asn1Sequence().get(1));
	}

	public byte[] getSignatureValue() {
		// The cast requires a BIT STRING at position 2; any other element fails with
		// ClassCastException.
		WrappedASN1BitString b = (WrappedASN1BitString) asn1Sequence().get(2);
		return b.getBytes();
	}

	public TBSCertificate getTBSCertificate() {
		return TBSCertificate.FACTORY.createTyped(asn1Sequence().get(0));
	}

	@Override
	public boolean isKeyCertificate() {
		// Overrides the base class default of false, which stays in effect for certificates of
		// unknown type.
		return true;
	}

	public boolean matches(CertificateSerialNumber serial) {
		return getTBSCertificate().getSerialNumber().equals(serial);
	}

	public boolean matches(IssuerAndSerialNumber iasn) {
		// Both the issuer and the serial must be equal; a match on only one of them returns false.
		if (matchesIssuer(iasn.getIssuer()) && matches(iasn.getSerialNumber())) {
			return true;
		}
		return false;
	}

	public boolean matches(SubjectKeyIdentifier sKId) {
		TBSCertificate tbsCert = getTBSCertificate();
		String id = X509Extensions.SubjectKeyIdentifier.getId();
		Extension ext = tbsCert.getExtensions().getExtensionById(id);
		if (ext == null) {
			return false;
		}
		// The extnValue octets are themselves DER, with the identifier as an inner OCTET STRING,
		// so they are parsed again before the raw bytes are compared.
		byte[] derBytes = ext.getValue();
		try {
			WrappedASN1OctetString octet = (WrappedASN1OctetString) WrappedASN1Object
					.create(derBytes);
			if (Arrays.equals(sKId.getValue(), octet.getOctets())) {
				return true;
			}
		} catch (IOException e) {
			// unparsable extension - this is alright here
		}
		// A missing extension, differing bytes and an unparsable value all end here as no match.
		return false;

	}

	public boolean matchesIssuer(Name issuer) {
		return getTBSCertificate().getIssuer().equals(issuer);
	}

	public void setSignatureAlgorithm(AlgorithmIdentifier algorithmIdentifier) {
		asn1Sequence().set(1, algorithmIdentifier.getWrappedObject());
	}

	public void setSignatureValue(byte[] signatureValue) {
		// Raw signature bytes are wrapped as a BIT STRING before they are stored at position 2.
		WrappedASN1BitString p10data = new WrappedASN1BitString(signatureValue);
		asn1Sequence().set(2, p10data);
	}

	public void setTBSCertificate(TBSCertificate tbsCertificate) {
		asn1Sequence().set(0, tbsCertificate.getWrappedObject());
	}

}
