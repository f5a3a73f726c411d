/*
 * Builds certificates with one shared RSA key pair and signer and feeds them to
 * X509CertificateFactory as DER, PEM, Base64 text or encoded attribute certificates. It then
 * checks what CertificateTools derives from them: labels, self-signedness, key usage, OCSP
 * addresses, and whether a certificate is a CA or meant for end users. Every certificate is signed
 * by the same key, so the tests vary only the subject and issuer names to get self-signed and
 * non-self-signed cases. Malformed input must fail with CertificateException from the factory, or
 * with IllegalArgumentException from CertificateTools.
 */
package de.obvara.security.certificate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateException;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reading certificates through X509CertificateFactory and the rules of CertificateTools.
 */
class CertificateParsingTest {

	/**
	 * Set once in keys() and used as the subject key of every certificate made by certificate().
	 */
	static KeyPair keyPair;

	/**
	 * Built once from the private key with SHA256withRSA, which fixes the signature algorithm OID
	 * checked later.
	 */
	static ContentSigner signer;

	@BeforeAll
	static void keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
		signer = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
	}

	/**
	 * Serial is always 10 and validity starts at Date(0) and ends on a fixed date. The public key
	 * is always the shared one. Extensions are added in the order given, and the result is
	 * DER-encoded.
	 */
	static byte[] certificate(String subject, String issuer, Extension... extensions) throws Exception {
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.TEN,
				new Date(0), new Date(4102444800000L), new X500Name(subject), keyPair.getPublic());
		for (Extension extension : extensions) {
			builder.addExtension(extension);
		}
		return builder.build(signer).getEncoded();
	}

	@Test
	void derAndPemReadTheSame() throws Exception {
		byte[] der = certificate("CN=Alice,O=Org", "CN=CA");
		// The MIME encoder splits the Base64 text into lines, which PEM reading must accept
		// between the header and footer lines.
		String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der)
				+ "\n-----END CERTIFICATE-----\n";
		IX509PublicKeyCertificate fromDer = X509CertificateFactory.get()
				.createPublicKeyCertificate(new ByteArrayInputStream(der));
		IX509PublicKeyCertificate fromPem = X509CertificateFactory.get()
				.createPublicKeyCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));

		// Equal objects and byte-identical encodings show that DER and PEM input yield the same
		// certificate.
		assertEquals(fromDer, fromPem);
		assertArrayEquals(der, fromPem.getEncoded());
		assertEquals(BigInteger.TEN, fromDer.getSerialNumber());
		// Version 3 follows from using the v3 certificate builder.
		assertEquals(3, fromDer.getVersion());
		// The key size comes from initialize(1024) in keys().
		assertEquals(1024, fromDer.getKeyBitSize());
		// The subject label joins the attribute values "Alice" and "Org" with ", " and leaves out
		// the attribute names.
		assertEquals("Alice, Org", CertificateTools.getSubjectLabel(fromDer));
		assertEquals("CA", CertificateTools.getIssuerLabel(fromDer));
		assertFalse(CertificateTools.isSelfSigned(fromDer));
		// createCertificate also accepts a Base64 string; the plain encoder is used here, so the
		// string has no line breaks.
		assertEquals(fromDer, CertificateTools.createCertificate(Base64.getEncoder().encodeToString(der)));
		assertEquals(CertificateTools.getUniqueIdentifier(fromDer), CertificateTools.getUniqueIdentifier(fromPem));
	}

	@Test
	void garbageIsRejected() {
		// Five bytes that do not form a certificate.
		ByteArrayInputStream garbage = new ByteArrayInputStream(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x01 });
		assertThrows(CertificateException.class,
				() -> X509CertificateFactory.get().createCertificate(garbage));
		// An Integer is not an accepted input type, so createCertificate rejects it.
		assertThrows(IllegalArgumentException.class, () -> CertificateTools.createCertificate(Integer.valueOf(1)));
	}

	@Test
	void attributeCertificateIsReadWhenNoPublicKeyCertificate() throws Exception {
		// The holder is given by name only. Validity starts at Date(0), which the notBefore check
		// below relies on.
		X509v2AttributeCertificateBuilder builder = new X509v2AttributeCertificateBuilder(
				new AttributeCertificateHolder(new X500Name("CN=Holder")),
				new AttributeCertificateIssuer(new X500Name("CN=AA")), BigInteger.ONE, new Date(0),
				new Date(4102444800000L));
		builder.addAttribute(new ASN1ObjectIdentifier("1.3.36.8.3.1"), new DERIA5String("role"));
		byte[] encoded = builder.build(signer).getEncoded();

		// The generic createCertificate is expected to return an attribute certificate when the
		// bytes are not a public-key certificate.
		IX509Certificate read = X509CertificateFactory.get().createCertificate(new ByteArrayInputStream(encoded));
		assertTrue(read instanceof IX509AttributeCertificate);
		assertEquals(new Date(0), read.getNotBefore());
		assertEquals("CN=AA", read.getIssuerX500Principal().getName());
		// For an attribute certificate, the subject principal is the holder's name.
		assertEquals("CN=Holder", read.getSubjectX500Principal().getName());
		// This is the OID of SHA256withRSA, because the shared signer was used.
		assertEquals("1.2.840.113549.1.1.11", read.getSigAlgOID());
		// An attribute certificate counts as an end-user certificate. Its holder CN=Holder differs
		// from its issuer CN=AA, so it is not self-signed.
		assertTrue(CertificateTools.isEndUserCertificate(read));
		assertFalse(CertificateTools.isSelfSigned(read));
	}

	@Test
	void extensionRules() throws Exception {
		// Two access descriptions, one for CA issuers and one for OCSP; only the OCSP address may
		// come back from getOcspURLs.
		AuthorityInformationAccess aia = new AuthorityInformationAccess(new AccessDescription[] {
				new AccessDescription(AccessDescription.id_ad_caIssuers,
						new GeneralName(GeneralName.uniformResourceIdentifier, "http://ca/issuer.crt")),
				new AccessDescription(AccessDescription.id_ad_ocsp,
						new GeneralName(GeneralName.uniformResourceIdentifier, "http://ocsp.example")) });
		// A round trip through toJavaCertificate and wrapJavaCert, so the checks run on a wrapped
		// Java certificate.
		IX509PublicKeyCertificate user = CertificateTools.wrapJavaCert(X509CertificateFactory.get()
				.createPublicKeyCertificate(new ByteArrayInputStream(certificate("CN=User", "CN=User",
						new Extension(Extension.authorityInfoAccess, false, aia.getEncoded()),
						new Extension(Extension.keyUsage, true, new KeyUsage(KeyUsage.nonRepudiation).getEncoded()),
						new Extension(Extension.extendedKeyUsage, false,
								new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping).getEncoded())))).toJavaCertificate());
		// Basic constraints with path length 0 mark this certificate as a CA.
		IX509PublicKeyCertificate ca = X509CertificateFactory.get().createPublicKeyCertificate(
				new ByteArrayInputStream(certificate("CN=CA", "CN=CA",
						new Extension(Extension.basicConstraints, true, new BasicConstraints(0).getEncoded()))));
		IX509PublicKeyCertificate plain = X509CertificateFactory.get()
				.createPublicKeyCertificate(new ByteArrayInputStream(certificate("CN=Plain", "CN=CA")));

		assertEquals(Collections.singletonList("http://ocsp.example"), CertificateTools.getOcspURLs(user));
		// Without an authority information access extension the result is null, not an empty list.
		assertNull(CertificateTools.getOcspURLs(plain));
		// getKeyUsage returns the key-usage bits as the same int mask that KeyUsage uses.
		assertEquals(KeyUsage.nonRepudiation, CertificateTools.getKeyUsage(user));
		assertTrue(CertificateTools.isSelfSigned(user));
		// timestamping only, no digitalSignature: not for end users
		assertFalse(CertificateTools.isEndUserCertificate(user));
		// A CA certificate is never treated as an end-user certificate.
		assertFalse(CertificateTools.isEndUserCertificate(ca));
		assertTrue(CertificateTools.isCA(ca));
		assertTrue(CertificateTools.isEndUserCertificate(plain));
		// An absent extension gives null.
		assertNull(CertificateTools.getExtensionValue(plain, Extension.keyUsage.getId()));
	}
}
