/*
 * Sets up a test time-stamping authority once per class, consisting of an RSA key and a
 * self-signed certificate limited to time stamping. The respond helper then produces RFC 3161
 * responses with BouncyCastle for one fixed SHA-256 hash, either granted or rejected. The tests
 * compare what TimestampToken parses from the TSTInfo with the values put into the request and the
 * generator. They check that a rejected response makes IRFC3161TimestampResponse.getTimestamp
 * throw IOException, and that signed data with plain content is not taken as a timestamp. The
 * static key and certificate are filled by createTsa before any test runs and are only read
 * afterwards.
 */
package de.obvara.security.method.cms.timestamp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.tsa.rfc3161.IRFC3161TimestampResponse;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Parsing of RFC 3161 timestamp tokens and responses made by a test TSA.
 */
class TimestampTokenTest {

	/**
	 * Set once in createTsa. Both respond and the last test sign with it.
	 */
	private static KeyPair keys;

	private static X509CertificateHolder certificate;

	/**
	 * This is the message imprint every request carries, so parsed imprints can be compared with
	 * it byte for byte.
	 */
	private static final byte[] HASH = sha256("data to be stamped");

	@BeforeAll
	static void createTsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Test TSA,O=Test");
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name,
				keys.getPublic());
		// RFC 3161 requires a TSA certificate to carry a critical extended key usage whose only
		// purpose is time stamping.
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		// Marked critical and not a CA, as an end-entity signing certificate.
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		certificate = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
	}

	/**
	 * Checked exceptions are wrapped so the method can run in a static field initializer, which
	 * cannot throw them.
	 */
	private static byte[] sha256(String text) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The grant flag chooses between a granted and a rejected response. A null nonce produces a
	 * request without one.
	 */
	private static TimeStampResponse respond(boolean grant, BigInteger nonce) throws Exception {
		TimeStampRequestGenerator requestGenerator = new TimeStampRequestGenerator();
		// Asks the TSA to include its certificate, which is placed in the generator's certificate
		// store below.
		requestGenerator.setCertReq(true);
		// When the nonce is non-null, the generator copies it into the TSTInfo; the first test
		// reads it back as 1234.
		TimeStampRequest request = requestGenerator.generate(TSPAlgorithms.SHA256, HASH, nonce);
		// The SHA-1 digest calculator serves the signer's certificate identifier, not the message
		// imprint, which stays SHA-256. The policy OID is expected back unchanged as the token's
		// policy string.
		TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(),
						new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(certificate)),
				new JcaDigestCalculatorProviderBuilder().build().get(
						new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("1.2.3.4.5"));
		tokenGenerator.addCertificates(new CollectionStore<>(java.util.List.of(certificate)));
		// ALLOWED is the set of imprint algorithms the response generator accepts, and SHA-256 is
		// among them.
		TimeStampResponseGenerator responseGenerator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);
		if (grant) {
			// Serial 42 becomes the TSTInfo serial number asserted in the first test, and the
			// generation time is the current time.
			return responseGenerator.generateGrantedResponse(request, BigInteger.valueOf(42), new Date());
		}
		// A rejected response carries a status but no token.
		return responseGenerator.generateRejectedResponse(new Exception("no") {
		});
	}

	@Test
	void tokenInfoIsReadFromTheTSTInfo() throws Exception {
		TimeStampResponse response = respond(true, BigInteger.valueOf(1234));
		// The token's encoding is a ContentInfo with signed data whose encapsulated content is the
		// TSTInfo.
		TimestampToken token = TimestampToken.create(response.getTimeStampToken().getEncoded());
		ITimestampInfo info = token.getTimestampInfo();
		assertEquals(BigInteger.valueOf(42), info.getSerialNumber());
		assertEquals(BigInteger.valueOf(1234), info.getNonce());
		assertEquals(NISTObjectIdentifiers.id_sha256.getId(), info.getMessageImprintAlgorithmOID());
		assertArrayEquals(HASH, info.getMessageImprintHash());
		assertEquals("1.2.3.4.5", info.getPolicy());
		assertEquals(1, token.getSignatureContainer().getEntries().size());
		// The token keeps the exact bytes it was created from; they are compared with
		// BouncyCastle's encoding rather than re-encoded.
		assertArrayEquals(response.getTimeStampToken().getEncoded(), token.getEncoded());
	}

	@Test
	void responseGivesTokenOrRejection() throws Exception {
		byte[] granted = respond(true, null).getEncoded();
		// The lambda compiles only because IRFC3161TimestampResponse has one abstract method, here
		// returning the encoded response. That makes getTimestamp a default method that parses
		// those bytes.
		IRFC3161TimestampResponse grantedResponse = () -> granted;
		// The request was made with a null nonce, so the TSTInfo has none and the nonce is read as
		// null.
		assertNull(grantedResponse.getTimestamp().getTimestampInfo().getNonce());
		byte[] rejected = respond(false, null).getEncoded();
		IRFC3161TimestampResponse rejectedResponse = () -> rejected;
		// A rejection holds no token, so parsing must end in IOException.
		assertThrows(IOException.class, rejectedResponse::getTimestamp);
	}

	@Test
	void signedDataWithoutTSTInfoIsNoTimestamp() throws Exception {
		org.bouncycastle.cms.CMSSignedDataGenerator generator = new org.bouncycastle.cms.CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
				keys.getPrivate(), new org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(certificate)));
		// Passing true encapsulates HASH as plain data rather than a TSTInfo. The assertion covers
		// both creating the token and reading its info, so either step may throw the expected
		// IOException.
		byte[] encoded = generator.generate(new org.bouncycastle.cms.CMSProcessableByteArray(HASH), true).getEncoded();
		assertThrows(IOException.class, () -> TimestampToken.create(encoded).getTimestampInfo());
	}
}
