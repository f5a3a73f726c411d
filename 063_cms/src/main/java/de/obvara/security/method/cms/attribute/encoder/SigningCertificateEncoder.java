/*
 * Builds the signing-certificate attribute that identifies the signer's certificate, taken as the
 * first entry of the signer's certificate path. It hashes that certificate's encoding with the
 * builder's digest algorithm and pairs the hash with an IssuerSerial made from the certificate's
 * issuer name and serial number. Depending on the digest OID, it emits either the V1 structure,
 * which has no algorithm field, or the V2 structure, which records the OID beside the hash. When
 * no certificate or no hash is available, it returns null instead of an attribute.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSigningCertificate;
import de.obvara.asn1.cms.attr.AttributeSigningCertificateV2;
import de.obvara.asn1.cms.attr.ESSCertID;
import de.obvara.asn1.cms.attr.ESSCertIDv2;
import de.obvara.asn1.cms.attr.SigningCertificate;
import de.obvara.asn1.cms.attr.SigningCertificateV2;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

/**
 * An {@link IAttributeEncoder} to provide the associated certificate in V1 or
 * V2 format.
 * 
 */
public class SigningCertificateEncoder implements IAttributeEncoder {

	private static final ILogger Log = PACKAGE.Log;

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms,
			SignerInfo signerInfo) throws IOException {
		// Index 0 is treated as the signer's own certificate. A null or empty path, or a null
		// first entry, leaves cert null, and no attribute is produced.
		IX509PublicKeyCertificate[] certs = builder.getSigner().getCertificatePath();
		IX509PublicKeyCertificate cert = null;
		if (certs != null && certs.length > 0) {
			cert = certs[0];
		}
		if (cert == null) {
			return null;
		}
		String algorithmName = builder.getDigest().getAlgorithmName();
		// The builder's digest name is mapped to an OID, and the same name creates the hasher, so
		// the OID written into V2 matches the hash bytes.
		String algorithmOid = DigestAlgorithm.lookupOID(algorithmName);
		// The issuer/serial is built before the hash, so an IOException from parsing the issuer
		// name propagates even when hashing would later fail.
		IssuerSerial issuerSerial = getIssuerSerial(cert);
		byte[] certHash = getCertHash(cert, algorithmName);
		if (certHash == null) {
			// at least we need a certificate hash
			return null;
		}
		// Only this one OID selects the V1 form, which has no place for the algorithm. Every other
		// digest takes the V2 path below.
		if ("1.3.14.3.2.26".equals(algorithmOid)) {
			// use the old V1 version
			AttributeSigningCertificate attr = AttributeSigningCertificate.FACTORY.createNew();
			SigningCertificate signingCert = SigningCertificate.FACTORY.createNew();
			attr.addSigningCertificate(signingCert);
			ESSCertID certId = ESSCertID.FACTORY.createNew();
			signingCert.addCert(certId);
			certId.setCertHash(certHash);
			certId.setIssuerSerial(issuerSerial);
			return attr;
		}
		AttributeSigningCertificateV2 attr = AttributeSigningCertificateV2.FACTORY.createNew();
		SigningCertificateV2 signingCert = SigningCertificateV2.FACTORY.createNew();
		attr.addSigningCertificate(signingCert);
		ESSCertIDv2 certId = ESSCertIDv2.FACTORY.createNew();
		signingCert.addCert(certId);
		certId.setHashAlgorithmOID(algorithmOid);
		certId.setCertHash(certHash);
		certId.setIssuerSerial(issuerSerial);
		return attr;
	}

	/**
	 * Returns null instead of throwing when the algorithm name is unknown or the certificate
	 * cannot be encoded, and logs the cause as a warning; the caller then skips the attribute.
	 */
	private byte[] getCertHash(IX509Certificate cert, String algorithmName) {
		try {
			IDigester digester = DigestTools.createDigester(algorithmName);
			IDigest digest = digester.digest(cert.getEncoded());
			return digest.getBytes();
		} catch (NoSuchAlgorithmException | CertificateEncodingException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Wraps the issuer's encoded X.500 name in a GeneralNames with exactly one entry and pairs it
	 * with the certificate's serial number.
	 */
	private IssuerSerial getIssuerSerial(IX509Certificate cert) throws IOException {
		GeneralNames generalNames = GeneralNames.FACTORY.createNew();
		Name issuer = Name.FACTORY.create(ASN1Tools.create(cert.getIssuerX500Principal()
				.getEncoded()));
		GeneralName name = GeneralName.create(issuer);
		generalNames.addName(name);
		IssuerSerial issuerSerial = IssuerSerial.FACTORY.createNew();
		issuerSerial.setIssuer(generalNames);
		issuerSerial.setSerial(CertificateSerialNumber.create(cert.getSerialNumber()));
		return issuerSerial;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}

}
