/*
 * Builds CMS signatures in memory with BouncyCastle, each from a freshly generated RSA key and a
 * self-signed certificate, and reads them back through
 * CMSSignatureContainer.getSignatureContainer. The tests check what the container and its entry
 * report for a detached, zero-padded signature. They check that CMSSignatureEntryValidator accepts
 * an entry whose signer info names only the key algorithm. They also check that bytes which are
 * not signed data give null instead of a container. Every test makes its own key pair and
 * certificate, so no state is shared between them.
 */
package de.obvara.security.method.cms.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.method.cms.validation.CMSSignatureEntryValidator;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.locator.ByteArrayLocator;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

/**
 * Reading CMS signatures: detached content, signer certificate, signing time, padding as in PDF
 * signatures, and data that is no signature.
 */
class CMSSignatureContainerTest {

	@Test
	void detachedSignatureIsReadWithItsSigner() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A 2048-bit RSA key is generated anew in each test.
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Signer");
		// The certificate is self-signed because issuer and subject are the same name. It is valid
		// from one minute before to one hour after creation, so a check at the current time falls
		// inside its validity. The serial number 5 is what the entry assertion below expects back.
		X509CertificateHolder holder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(5),
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name,
				keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holder);
		CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
		// The simple builder adds its default signed attributes, which include a signing time; the
		// non-null signing-time assertion relies on that.
		cms.addSignerInfoGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), certificate));
		// The signer's own certificate is the only one embedded, so the entry is expected to find
		// its signer certificate and to report no additional certificates.
		cms.addCertificates(new JcaCertStore(List.of(certificate)));
		byte[] content = "signed content".getBytes(StandardCharsets.UTF_8);
		// Passing false leaves the content out of the encoding, which makes the signature
		// detached; the content reaches the container separately as the first argument.
		byte[] encoded = cms.generate(new CMSProcessableByteArray(content), false).getEncoded();
		// padded with zeros as in the /Contents of a PDF signature
		byte[] padded = Arrays.copyOf(encoded, encoded.length + 100);

		// The container is handed the padded bytes, so reading must stop after the encoded
		// signature and ignore the trailing zeros. The locator name is only a label.
		CMSBasedSignatureContainer<?> container = CMSSignatureContainer.getSignatureContainer(content,
				new ByteArrayLocator(padded, "signature.p7s"));
		CMSSignatureContainer signature = assertInstanceOf(CMSSignatureContainer.class, container);
		assertTrue(signature.isDetached());
		// The signed content reported for a detached signature is the content supplied from
		// outside, since the encoding holds none.
		assertArrayEquals(content, signature.getSignedContent());
		assertEquals(1, signature.getEntries().size());
		CMSSignatureEntry entry = signature.getEntries().get(0);
		assertEquals(BigInteger.valueOf(5), entry.getSignerCertificate().getSerialNumber());
		assertNotNull(entry.getSigningTime());
		assertTrue(entry.getAdditionalCertificates().isEmpty());
		// The hash algorithm is the digest half of SHA256withRSA, reported under its JCA name.
		assertEquals("SHA-256", entry.getHashAlgorithmSpec().getAlgorithm().getName());
	}

	@Test
	void signatureNamingTheRsaKeyAlgorithmValidates() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Signer");
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.ONE, new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000),
				name, keys.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		// the signer info names the plain key algorithm (rsaEncryption), as many signers write it
		CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
		// The lambda replaces the signature algorithm identifier generator. Whatever the content
		// signer uses, the signer info records rsaEncryption with NULL parameters, while the
		// digest algorithm still comes from the digest calculator provider as SHA-256.
		cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build(),
				algorithm -> new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()), certificate));
		cms.addCertificates(new JcaCertStore(List.of(certificate)));
		byte[] content = "signed content".getBytes(StandardCharsets.UTF_8);
		// The cast throws if a different container type is returned, which also fails the test.
		CMSSignatureContainer signature = (CMSSignatureContainer) CMSSignatureContainer.getSignatureContainer(content,
				new ByteArrayLocator(cms.generate(new CMSProcessableByteArray(content), false).getEncoded(), "s.p7s"));
		// The expected digest is computed independently with SHA-256 over the content and tagged
		// with its algorithm name. The test passes only if the validator accepts the rsaEncryption
		// identifier together with that digest.
		assertTrue(new CMSSignatureEntryValidator().validate(signature.getEntries().get(0),
				DigestTools.createDigest("SHA-256", MessageDigest.getInstance("SHA-256").digest(content)),
				new ValidationParameters()).isValid());
	}

	@Test
	void otherDataIsNoSignature() throws Exception {
		// The content argument is null here because there is no signature to match it. Plain ASCII
		// text must give null rather than an exception.
		assertNull(CMSSignatureContainer.getSignatureContainer(null,
				new ByteArrayLocator("no signature".getBytes(StandardCharsets.US_ASCII), "x")));
		// A short binary array must likewise give null rather than throwing.
		assertNull(CMSSignatureContainer.getSignatureContainer(null, new ByteArrayLocator(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x01 }, "x")));
	}
}
