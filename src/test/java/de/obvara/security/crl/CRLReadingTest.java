/*
 * Builds one CRL with Bouncy Castle, signed by a freshly generated RSA key and revoking serial 7
 * of issuer CN=CA, then reads it through X509CertificateFactory and the X509CRL wrapper. The
 * certificate helper makes certificates with a chosen serial and issuer, signed by the same key,
 * so revocation lookups can be tried against matching and non-matching serial and issuer pairs.
 * Further checks cover the dates, the signed bytes and input that holds no CRL.
 */
package de.obvara.security.crl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.common.X509CRL;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CRLException;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reading CRLs through X509CertificateFactory: revocation lookup, issuers and signature data.
 */
class CRLReadingTest {

	/**
	 * Shared by createCRL and certificate, and set once before the tests run.
	 */
	static KeyPair keyPair;

	/**
	 * The DER encoding of the CRL, read again by each test.
	 */
	static byte[] crl;

	/**
	 * The subject is "CN=User " followed by the serial, e.g. "CN=User 7"; only the serial and the
	 * issuer take part in the lookups below.
	 */
	static IX509PublicKeyCertificate certificate(BigInteger serial, String issuer) throws Exception {
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate());
		byte[] encoded = new JcaX509v3CertificateBuilder(new X500Name(issuer), serial, new Date(0),
				new Date(4102444800000L), new X500Name("CN=User " + serial), keyPair.getPublic()).build(signer)
				.getEncoded();
		return X509CertificateFactory.get().createPublicKeyCertificate(new ByteArrayInputStream(encoded));
	}

	@BeforeAll
	static void createCRL() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
		// The revocation date set below lies between this update and the next update.
		X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=CA"), new Date(1000000000000L));
		builder.setNextUpdate(new Date(1100000000000L));
		builder.addCRLEntry(BigInteger.valueOf(7), new Date(1050000000000L), CRLReason.keyCompromise);
		crl = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded();
	}

	@Test
	void revokedCertificateIsFoundBySerialAndIssuer() throws Exception {
		IX509CRL read = X509CertificateFactory.get().createCRL(new ByteArrayInputStream(crl));

		assertEquals(new X500Principal("CN=CA"), read.getIssuerX500Principal());
		assertEquals(new Date(1000000000000L), read.getThisUpdate());
		assertEquals(new Date(1100000000000L), read.getNextUpdate());
		assertEquals(1, read.getRevokedCertificates().size());
		// Serial 7 from CN=CA matches the one entry, while serial 8 from the same issuer does not.
		assertTrue(read.isRevoked(certificate(BigInteger.valueOf(7), "CN=CA")));
		assertEquals(new Date(1050000000000L),
				read.getRevokedCertificate(certificate(BigInteger.valueOf(7), "CN=CA")).getRevocationDate());
		assertFalse(read.isRevoked(certificate(BigInteger.valueOf(8), "CN=CA")));
		// same serial from another issuer is not on this CRL
		assertNull(read.getRevokedCertificate(certificate(BigInteger.valueOf(7), "CN=Other CA")));
		// The single issuer is the CRL's own, as no entry names another.
		assertEquals(1, read.getCertificateIssuers().size());
	}

	@Test
	void signatureDataVerify() throws Exception {
		// Wraps the parsed structure directly instead of going through the factory; its encoding
		// must reproduce the input bytes.
		IX509CRL read = new X509CRL(CertificateList.getInstance(crl));
		assertArrayEquals(crl, read.getEncoded());
		Signature signature = Signature.getInstance("SHA256withRSA");
		assertEquals("1.2.840.113549.1.1.11", read.getSigAlgOID());
		signature.initVerify(keyPair.getPublic());
		// Verification succeeds only if getCertInfoList returns exactly the bytes that were
		// signed.
		signature.update(read.getCertInfoList());
		assertTrue(signature.verify(read.getSignature()));
	}

	@Test
	void noCRLIsAnError() {
		// Two bytes that do not form a CRL are rejected with CRLException.
		assertThrows(CRLException.class, () -> X509CertificateFactory.get()
				.createCRL(new ByteArrayInputStream(new byte[] { 0x30, 0x00 })));
		// A null JDK CRL gives null, not an exception.
		assertNull(X509CertificateFactory.get().createCRL((java.security.cert.X509CRL) null));
	}
}
