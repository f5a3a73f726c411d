/*
 * Tests a self-made time-stamp authority together with the RFC 3161 reading code. createTsa builds
 * a key, a certificate and a response generator once, and stores them in static fields that every
 * test shares. granted() turns the fixed SHA-256 hash into a request with nonce 10, then into a
 * granted response with serial 7. One test writes the token to a .tsr file and reads it back
 * through the document type. The other tests feed broken bytes, or parse whole granted and
 * rejected responses with the project's ASN.1 model.
 */
package de.obvara.security.document.type.rfc3161;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.asn1.rfc3161.TimeStampResp;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.tsa.rfc3161.RFC3161TimestampResponse;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An RFC 3161 time stamp made by a test TSA, stored as a {@code .tsr} file, read through the
 * RFC 3161 document type; and the time-stamp response model.
 */
class RFC3161DocumentTypeTest {

	/**
	 * Built once in createTsa and shared by every test. Each granted() call and the rejected
	 * response in responseGivesStatusAndToken come from this one generator, so they all carry the
	 * same TSA certificate and policy.
	 */
	private static TimeStampResponseGenerator responseGenerator;

	/**
	 * SHA-256 of the UTF-8 bytes of "document". It is the message imprint of every request, and
	 * tsrFileIsReadThroughTheDocumentType checks that the token read back carries the same value.
	 */
	private static byte[] hash;

	/**
	 * JUnit gives each test a fresh temporary directory, so the .tsr files of different tests
	 * never meet.
	 */
	@TempDir
	Path dir;

	/**
	 * Runs once before all tests, because making a 2048-bit RSA key is slow. The tests depend on
	 * both static fields it sets.
	 */
	@BeforeAll
	static void createTsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		// The same name is passed as issuer and as subject, so the certificate signs itself.
		X500Name name = new X500Name("CN=Test TSA,O=Test");
		// Valid from one minute before now until one hour after, so the signing time new Date() in
		// granted() falls inside the window even with a little clock skew.
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name,
				keys.getPublic());
		// RFC 3161 requires a TSA certificate to carry exactly the timeStamping extended key
		// usage, marked critical. Without it the token generator refuses the certificate.
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509CertificateHolder certificate = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
		// The SHA-1 digest calculator is the one the generator uses for the certificate ID in the
		// signing certificate attribute. "1.2.3.4.5" is the policy that
		// tsrFileIsReadThroughTheDocumentType expects to read back.
		TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(),
						new JcaX509CertificateConverter().getCertificate(certificate)),
				new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
				new ASN1ObjectIdentifier("1.2.3.4.5"));
		// Embeds the TSA certificate in every token, so the token alone holds the certificate it
		// was signed with.
		tokenGenerator.addCertificates(new CollectionStore<>(List.of(certificate)));
		// The generator accepts requests whose imprint uses any algorithm in
		// TSPAlgorithms.ALLOWED. That set includes the SHA-256 used in granted().
		responseGenerator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);
		hash = MessageDigest.getInstance("SHA-256").digest("document".getBytes("UTF-8"));
	}

	private static TimeStampResponse granted() throws Exception {
		// Nonce 10 and serial 7 are the values later read back as getNonce and getSerialNumber.
		TimeStampRequest request = new TimeStampRequestGenerator().generate(TSPAlgorithms.SHA256, hash, BigInteger.TEN);
		return responseGenerator.generateGrantedResponse(request, BigInteger.valueOf(7), new Date());
	}

	@Test
	void tsrFileIsReadThroughTheDocumentType() throws Exception {
		File file = dir.resolve("document.tsr").toFile();
		// Only the token's CMS encoding goes into the file, not the whole TimeStampResp. The
		// document type reads a .tsr file in exactly this form.
		Files.write(file.toPath(), granted().getTimeStampToken().getEncoded());

		// INSTANCE is cast to the concrete type so createFromLocator returns an RFC3161Document
		// and not a general document.
		RFC3161Document document = ((RFC3161DocumentType) RFC3161DocumentType.INSTANCE)
				.createFromLocator(new FileLocator(file), Args.create());

		assertNotNull(document);
		// The document's implementation object is turned back into a token, and the TSTInfo fields
		// below come from it.
		ITimestampInfo info = TimestampToken.create(document.getImpl()).getTimestampInfo();
		assertEquals(BigInteger.valueOf(7), info.getSerialNumber());
		assertEquals(BigInteger.TEN, info.getNonce());
		assertArrayEquals(hash, info.getMessageImprintHash());
		assertEquals("1.2.3.4.5", info.getPolicy());
	}

	@Test
	void fileThatIsNoCmsIsRejected() throws Exception {
		File file = dir.resolve("broken.tsr").toFile();
		// Three bytes that are no CMS structure. Reading them must end in an IOException, not in a
		// null document or an unchecked exception.
		Files.write(file.toPath(), new byte[] { 2, 1, 5 });

		assertThrows(IOException.class, () -> ((RFC3161DocumentType) RFC3161DocumentType.INSTANCE)
				.createFromLocator(new FileLocator(file), Args.create()));
	}

	@Test
	void responseGivesStatusAndToken() throws Exception {
		TimeStampResponse response = granted();
		// The whole response, PKIStatusInfo and optional token, is parsed with the project's ASN.1
		// model rather than BouncyCastle.
		TimeStampResp resp = ASN1BasedTools.create(TimeStampResp.FACTORY, response.getEncoded());
		assertEquals(PKIStatus.GRANTED, resp.getStatus().getStatus().intValue());
		// The model's token must re-encode byte for byte as BouncyCastle's token, or the signature
		// over it would no longer verify.
		assertArrayEquals(response.getTimeStampToken().getEncoded(), resp.getTimeStampToken().getDEREncoded());
		assertEquals(BigInteger.valueOf(7),
				new RFC3161TimestampResponse(response.getEncoded()).getTimestamp().getTimestampInfo().getSerialNumber());

		// A rejected response carries status REJECTION and no token. The model must return null
		// for the token, not throw.
		TimeStampResponse rejected = responseGenerator.generateRejectedResponse(new Exception("no"));
		TimeStampResp rejectedResp = ASN1BasedTools.create(TimeStampResp.FACTORY, rejected.getEncoded());
		assertEquals(PKIStatus.REJECTION, rejectedResp.getStatus().getStatus().intValue());
		assertNull(rejectedResp.getTimeStampToken());
	}
}
