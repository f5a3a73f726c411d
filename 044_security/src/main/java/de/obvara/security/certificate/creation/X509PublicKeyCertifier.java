/*
 * Assembles, signs and parses an X.509 certificate from the subject, public key, validity, serial
 * number, extensions, digest name and signer set on it. createCertificate fills in defaults for
 * validity and serial number. It takes the issuer from the first certificate in the signer's
 * certificate path, or treats the certificate as self-issued when there is none. It then builds
 * the to-be-signed structure, digests its DER encoding and has the signer sign that digest.
 * Signer, public key and subject must be set before createCertificate, since each is used
 * directly.
 */
package de.obvara.security.certificate.creation;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Extension;
import de.obvara.asn1.x509.Extensions;
import de.obvara.asn1.x509.Name;
import de.obvara.asn1.x509.TBSCertificate;
import de.obvara.asn1.x509.Time;
import de.obvara.asn1.x509.Validity;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.extension.common.X509ExtensionAuthorityKeyIdentifier;
import de.obvara.security.extension.common.X509ExtensionSubjectKeyIdentifier;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

public class X509PublicKeyCertifier {

	private Date validFrom;

	private Date validTo;

	private final List<IX509Extension> extensions = new ArrayList<IX509Extension>();

	private String digestAlgorithmName = "SHA-256";

	private ICertificateSigner signer;

	private PublicKey publicKey;

	private BigInteger serialNumber;

	private X500Principal subject;

	/**
	 * Authority and subject key identifier entries act as placeholders: only their OID and
	 * critical flag are kept. A fresh extension is computed from the issuer's key, name and
	 * serial, or from the subject's key. Every other extension is copied into the structure with
	 * its OID, critical flag and value.
	 */
	protected void addExtension(Extensions extensions, IX509Extension extension, PublicKey subjectPublicKey,
			PublicKey issuerPublicKey, X500Principal issuerIssuerName, BigInteger issuerSerial) throws IOException {
		// authority key identifier
		if ("2.5.29.35".equals(extension.getOid())) {
			X509ExtensionAuthorityKeyIdentifier newExtension = new X509ExtensionAuthorityKeyIdentifier();
			newExtension.setPublicKey(issuerPublicKey);
			newExtension.setIssuerName(issuerIssuerName);
			newExtension.setIssuerSerial(issuerSerial);
			newExtension.setCritical(extension.isCritical());
			extension = newExtension;

		// subject key identifier
		} else if ("2.5.29.14".equals(extension.getOid())) {
			X509ExtensionSubjectKeyIdentifier newExtension = new X509ExtensionSubjectKeyIdentifier(subjectPublicKey);
			newExtension.setCritical(extension.isCritical());
			extension = newExtension;
		}

		Extension ext = Extension.FACTORY.createNew();
		ext.setCritical(extension.isCritical());
		ext.setId(extension.getOid());
		ext.setValue(extension.getValue());
		extensions.addExtension(ext);
	}

	public void addExtension(IX509Extension extension) {
		extensions.add(extension);
	}

	public IX509PublicKeyCertificate createCertificate() throws IOException, GeneralSecurityException,
			CertificateSignerException {
		X500Principal subject = getSubject();
		X500Principal issuer = null;
		PublicKey issuerPublicKey = null;
		X500Principal issuerIssuerName = null;
		BigInteger issuerSerial = null;

		String digestAlgorithmName = getDigestAlgorithmName();
		// The signature algorithm OID combines the signer's encryption algorithm with the digest
		// name. The same OID goes into both the to-be-signed data and the outer certificate.
		String encryptionAlgorithmName = signer.getEncryptionAlgorithmName();
		String signatureAlgorithm = SignatureAlgorithm.createOID(encryptionAlgorithmName, digestAlgorithmName, null);

		Date validFrom = (getValidFrom() == null) ? DateEnvironment.get().now() : getValidFrom();
		Date validTo = getValidTo();
		if (validTo == null) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(validFrom);
			// Field 1 is Calendar.YEAR, so a missing end date becomes one year after validFrom,
			// which itself defaults to the current time from DateEnvironment.
			cal.add(1, 1);
			validTo = cal.getTime();
		}
		BigInteger serialNumber = getSerialNumber();
		if (serialNumber == null) {
			// Eight random bytes read as a signed BigInteger fall between -2^63 and 2^63-1. abs()
			// makes the serial non-negative, so it is at most 2^63.
			byte[] serialNumberBytes = new byte[8];
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG"); //$NON-NLS-1$
			random.nextBytes(serialNumberBytes);
			serialNumber = new BigInteger(serialNumberBytes).abs();
		}

		IX509PublicKeyCertificate[] issuerChain = getSigner().getCertificatePath();
		// With no issuer certificate, the certificate is self-issued: the issuer name is the
		// subject, and the authority key identifier uses the subject's own key, its name and the
		// new serial.
		if (issuerChain == null || issuerChain.length == 0) {
			issuer = subject;
			issuerPublicKey = getPublicKey();
			issuerIssuerName = subject;
			issuerSerial = serialNumber;
		} else {
			// Element 0 of the path is taken as the issuer's certificate. Its subject becomes this
			// certificate's issuer, and its own issuer name and serial feed the authority key
			// identifier.
			IX509PublicKeyCertificate issuerCert = issuerChain[0];
			issuer = issuerCert.getSubjectX500Principal();
			issuerPublicKey = issuerCert.getPublicKey();
			issuerIssuerName = issuerCert.getIssuerX500Principal();
			issuerSerial = issuerCert.getSerialNumber();
		}

		TBSCertificate tbsCertificate = TBSCertificate.FACTORY.create(new DERSequence());
		// X.509 encodes version 3 as the integer 2, which a certificate carrying extensions needs.
		tbsCertificate.setVersion(Version.create(2));
		tbsCertificate.setSubject((Name) ASN1BasedTools.create((ASN1Based.Factory) Name.FACTORY, subject.getEncoded()));
		tbsCertificate.setIssuer((Name) ASN1BasedTools.create((ASN1Based.Factory) Name.FACTORY, issuer.getEncoded()));
		tbsCertificate.setSerialNumber(CertificateSerialNumber.FACTORY.create(new ASN1Integer(
				serialNumber)));
		Validity validity = Validity.FACTORY.create(new DERSequence());
		validity.setNotBeforeTime(Time.create(validFrom));
		validity.setNotAfterTime(Time.create(validTo));
		tbsCertificate.setValidity(validity);
		tbsCertificate.setAlgorithmIdentifier(AlgorithmIdentifier.create(signatureAlgorithm));
		tbsCertificate.setSubjectPublicKeyInfo(publicKey.getEncoded());

		Extensions extensions = Extensions.FACTORY.createNew();

		// Extensions keep the order in which they were added.
		for (IX509Extension ext : getExtensions()) {
			addExtension(extensions, ext, getPublicKey(), issuerPublicKey, issuerIssuerName, issuerSerial);
		}
		tbsCertificate.setExtensions(extensions);

		// The digest covers the DER encoding of the finished to-be-signed structure, so any change
		// to it after this point would no longer match the signature. The signer receives the
		// encoded digest, not the raw data.
		IDigester digester = DigestTools.createDigester(getDigestAlgorithmName());
		IDigest digest = digester.digest(tbsCertificate.getDEREncoded());
		byte[] data = digest.getEncoded();
		byte[] signature = getSigner().sign(data);

		Certificate certificate = Certificate.FACTORY.create(new DERSequence());
		certificate.setTBSCertificate(tbsCertificate);
		certificate.setSignatureAlgorithm(AlgorithmIdentifier.create(signatureAlgorithm));
		certificate.setSignatureValue(signature);
		// Parsing the DER bytes back through the factory yields the IX509PublicKeyCertificate that
		// is returned.
		IX509PublicKeyCertificate newCert = X509CertificateFactory
				.get()
				.createPublicKeyCertificate(
						new ByteArrayInputStream(certificate.getDEREncoded()));
		return newCert;
	}

	public String getDigestAlgorithmName() {
		return digestAlgorithmName;
	}

	public List<IX509Extension> getExtensions() {
		return new ArrayList<IX509Extension>(extensions);
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public ICertificateSigner getSigner() {
		return signer;
	}

	public X500Principal getSubject() {
		return subject;
	}

	public Date getValidFrom() {
		return validFrom;
	}

	public Date getValidTo() {
		return validTo;
	}

	public void setDigestAlgorithmName(String digestAlgorithmName) {
		this.digestAlgorithmName = digestAlgorithmName;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSigner(ICertificateSigner signer) {
		this.signer = signer;
	}

	public void setSubject(X500Principal subject) {
		this.subject = subject;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

}
