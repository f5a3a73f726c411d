/*
 * Shared decoding for both versions of the signing-certificate attribute; subclasses only supply
 * the ASN.1 factory through getFactory. decodeAttribute calls basicDecodeAttribute, which walks
 * every SigningCertificate and its ESSCertIDs through createSigningCertificates. For each entry,
 * getSigningCertificate builds an issuer name, a serial number and an IDigest carrying the stored
 * certificate hash. Entries without usable issuer data are skipped, and an empty result yields
 * null.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.x509.attr.AttributeSigningCertificate;
import de.obvara.asn1.x509.attr.ESSCertID;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.asn1.x509.attr.SigningCertificate;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.signature.attribute.SigningCertificateAttribute;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * A decoder for the SigningCertificate Attribute (v1 and v2). The attribute is
 * defined in RFC2634 - Enhanced Security Services for S/MIME.
 */
public abstract class CommonSigningCertificateAttributeDecoder implements
		IAttributeDecoder {
	protected CommonSigningCertificateAttributeDecoder() {
		super();
	}

	private ISigningCertificateAttribute basicDecodeAttribute(
			Attribute attribute, List<ISigningCertificate> signingCertificates) {
		ASN1Based.Factory<?> factory = getFactory();
		// The factory is wildcard-typed, so the result is cast through Object; a factory producing
		// another type fails here with a ClassCastException.
		AttributeSigningCertificate aso = (AttributeSigningCertificate) (Object) factory
				.create(attribute.getWrappedObject());
		if (aso != null) {
			createSigningCertificates(aso.getSigningCertificates(),
					signingCertificates);
		}
		// Null, not an empty attribute, when no ESSCertID produced a usable signing certificate.
		if (signingCertificates.size() > 0) {
			return new SigningCertificateAttribute(signingCertificates
					.toArray(new ISigningCertificate[signingCertificates.size()]));
		}
		return null;
	}

	/**
	 * Add a signing certificate for each ESSCertID found in the given CMS
	 * SigningCertificate objects.
	 * 
	 * @param sas
	 * @param signingCertificates
	 */
	protected void createSigningCertificates(
			List<SigningCertificate> sas,
			List<ISigningCertificate> signingCertificates) {
		for (SigningCertificate asx : sas) {
			// Null SigningCertificate entries are skipped instead of aborting the whole list.
			if (asx == null) {
				continue;
			}
			List<ESSCertID> certs = (List<ESSCertID>) (List) asx.getCerts();
			for (ESSCertID ecid : certs) {
				ISigningCertificate signingCertificate = getSigningCertificate(ecid);
				// ESSCertIDs lacking an IssuerSerial, or whose issuer could not be parsed, are
				// dropped without error.
				if (signingCertificate != null) {
					signingCertificates.add(signingCertificate);
				}
			}
		}
	}

	public ISigningCertificateAttribute decodeAttribute(Object attribute)
			throws IOException {
		Attribute attributeObvara = (Attribute) attribute;
		List<ISigningCertificate> signingCertificates = new ArrayList<ISigningCertificate>();
		// Only IllegalArgumentException from parsing is converted to IOException; other runtime
		// exceptions pass through unchanged.
		try {
			return basicDecodeAttribute(attributeObvara, signingCertificates);
		}
		catch (IllegalArgumentException e) {
			throw new IOException(
					"Attribute 'SigningCertificateAttribute' could not be decoded",
					e);
		}
	}

	/**
	 * Get the Digest calculator registered for this ESSCertID object used for
	 * further processing.
	 * 
	 * @param essCertID
	 * @return The IDigest instance.
	 */
	protected IDigest getDigest(ESSCertID essCertID) {
		String hashAlgorithmOID = essCertID.getHashAlgorithmOID();
		byte[] hashValue = essCertID.getCertHash();
		// The hash algorithm OID is mapped to a JCA digest name, and the digest is created with
		// the certificate hash taken from the ESSCertID.
		String jcaDigestAlgName = OIDTools.getDigestAlgorithmName(hashAlgorithmOID);
		return DigestEnvironment.get().createDigest(jcaDigestAlgName, hashValue);
	}

	abstract protected ASN1Based.Factory<?> getFactory();

	/**
	 * Get the issuer name contained in the IssuerSerial object of the CMS object.
	 * 
	 * @return The issuer distinguished name.
	 */
	protected String getIssuerName(IssuerSerial issuerSerial) {
		X500Principal principal;
		try {
			principal = CertificateTools.parsePrincipal(issuerSerial.getIssuer());
		}
		catch (IOException e) {
			// A parse failure becomes null, which makes getSigningCertificate skip the entry.
			return null;
		}
		return (principal != null) ? principal.getName() : null;
	}

	protected ISigningCertificate getSigningCertificate(ESSCertID ecid) {
		IssuerSerial issuerSerial = ecid.getIssuerSerial();
		if (issuerSerial == null) {
			return null;
		}
		String issuerName = getIssuerName(issuerSerial);
		if (issuerName == null) {
			return null;
		}
		// The serial number is read only after the issuer name is known, so skipped entries never
		// reach the digest setup.
		BigInteger serialNumber = issuerSerial.getSerial().getValue();
		IDigest messageDigest = getDigest(ecid);
		ISigningCertificate signingCertificate = new de.obvara.security.signature.attribute.SigningCertificate(
				issuerName, serialNumber, messageDigest);
		return signingCertificate;
	}
}
