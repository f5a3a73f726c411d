/*
 * Builds a signing-certificate-v2 attribute that binds the signer's certificate into the signed
 * attributes. getAttribute finds the signer certificate in the SignedData certificate set by the
 * signer info's identifier and hashes its DER encoding with SHA-256 through getCertHash. It then
 * places the hash, the algorithm OID and an IssuerSerial from getIssuerSerial into one ESSCertIDv2
 * inside one SigningCertificateV2. When no hash can be computed, no attribute is produced.
 */
package de.obvara.security.method.pkcs7.signing;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.cms.SignerIdentifier;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.attr.AttributeSigningCertificateV2;
import de.obvara.asn1.x509.attr.ESSCertIDv2;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.asn1.x509.attr.SigningCertificateV2;
import de.obvara.security.oid.OIDTools;
import de.obvara.tools.digest.DigestEnvironment;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * An {@link IAttributeProvider} generating a signing certificate (V2)
 * attribute.
 * 
 */
public class AttributeSignerCertificateProvider implements IAttributeProvider {

	@Override
	public Attribute getAttribute(CMS cms, SignerInfo si, IDigest digest) {
		SignerIdentifier sid = si.getSid();
		Certificate signerCertificate = cms.getSignedData().getCertificates().getCertificate(sid);
		IssuerSerial issuerSerial = getIssuerSerial(signerCertificate);
		// SHA-256
		String signingCertHashAlgoOID = "2.16.840.1.101.3.4.2.1";
		// The hash is null when OIDTools knows no digest name for the OID, the digester cannot be
		// created, or encoding fails; PKCS7Signer skips a null attribute.
		byte[] signingCertHash = getCertHash(signerCertificate, signingCertHashAlgoOID);
		if (signingCertHash == null) {
			return null;
		}
		AttributeSigningCertificateV2 signingCertificateAttribute = new AttributeSigningCertificateV2();
		SigningCertificateV2 signingCertificate = new SigningCertificateV2();
		signingCertificateAttribute.addSigningCertificate(signingCertificate);
		ESSCertIDv2 essCertIDv2 = new ESSCertIDv2();
		signingCertificate.addCert(essCertIDv2);
		essCertIDv2.setHashAlgorithmOID(signingCertHashAlgoOID);
		essCertIDv2.setCertHash(signingCertHash);
		essCertIDv2.setIssuerSerial(issuerSerial);
		return signingCertificateAttribute;
	}

	private byte[] getCertHash(Certificate signerCertificate, String oid) {
		try {
			// An unknown OID maps to null and is turned into NoSuchAlgorithmException, so it
			// shares the catch below with a failed digester creation.
			String algorithm = OIDTools.getDigestAlgorithmName(oid);
			if (algorithm == null) {
				throw new NoSuchAlgorithmException(oid);
			}
			IDigester digester = DigestEnvironment.get().createDigester(algorithm);
			return digester.digest(signerCertificate.derEncoded()).getBytes();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	private IssuerSerial getIssuerSerial(Certificate signerCertificate) {
		// The issuer becomes a single directory-name GeneralName, since IssuerSerial takes
		// GeneralNames, and is paired with the certificate's serial number.
		IssuerAndSerialNumber issuerAndSerial = signerCertificate.getIssuerAndSerialNumber();
		GeneralNames gns = new GeneralNames();
		GeneralName gn = new GeneralName();
		gn.setDirectoryName(issuerAndSerial.getIssuer());
		gns.addName(gn);
		IssuerSerial issuerSerial = new IssuerSerial();
		issuerSerial.setIssuer(gns);
		issuerSerial.setSerial(issuerAndSerial.getSerialNumber());
		return issuerSerial;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}

}
