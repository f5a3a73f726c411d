/*
 * Runs AisClient against a local AIS service that is started once for the class and stopped after
 * all tests. Requests are built with SignRequestBuilder from SHA-256 hashes of fixed documents and
 * sent either directly or through AisSyncAsyncClient. The answers are read through response
 * facades and checked with BouncyCastle: CMS signatures against their documents, a timestamp
 * against its hash, and requester errors raised as ResultException.
 */
package de.obvara.ais;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvovex.ais.service.IDigitalSignatureService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;

import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ais.AisStandIn;

/**
 * The AIS client signs document hashes against the AIS stand-in over TLS with a client
 * certificate, synchronously and through AisSyncAsyncClient with pending polling.
 */
class AisClientTest {

	/**
	 * Digest method URI for SHA-256 from XML Encryption, sent along with each document hash.
	 */
	static private final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";

	/**
	 * Shared by all tests, so counters such as the pending calls carry over between tests and are
	 * read as differences.
	 */
	static private AisStandIn standIn;

	static private AisClient client;

	@BeforeAll
	static void start() throws Exception {
		standIn = AisStandIn.start(0, true);
		// Built once; every test sends its requests through this client.
		client = AisClient.create(standIn.getServiceAddress(), standIn.createClientSslContext());
	}

	@AfterAll
	static void stop() throws Exception {
		standIn.stop();
	}

	/**
	 * Two distinct documents: the batch cases need more than one, and the cross-check needs a
	 * signature that belongs to the other document.
	 */
	static byte[][] documents() {
		return new byte[][] { "first document".getBytes(StandardCharsets.UTF_8), "second document".getBytes(StandardCharsets.UTF_8) };
	}

	/**
	 * Adds the profile, a random request id, the claimed identity and the CMS signature type. The
	 * batch processing profile is added only for more than one document. Each hash gets its index
	 * as document id, and verify pairs signatures with documents by that position.
	 */
	static SignRequestBuilder requestFor(byte[][] documents) throws Exception {
		SignRequestBuilder builder = new SignRequestBuilder().withDorvovexProfile()
				.withRequestID(UUID.randomUUID().toString())
				.withClaimedIdentity("customer", "keyEntity")
				.withSignatureTypeCms();
		if (documents.length > 1) {
			builder.withAdditionalProfileBatchProcessing();
		}
		for (int i = 0; i < documents.length; i++) {
			builder.withDocumentHash(String.valueOf(i), SHA256, MessageDigest.getInstance("SHA-256").digest(documents[i]));
		}
		return builder;
	}

	/** Verifies each detached CMS signature over its document and returns the signer certificates. */
	static X509Certificate[] verify(byte[][] documents, List<byte[]> signatures) throws Exception {
		assertEquals(documents.length, signatures.size());
		X509Certificate[] certificates = new X509Certificate[documents.length];
		for (int i = 0; i < documents.length; i++) {
			// The signature is detached, so the document is supplied as content; pairing it with
			// the wrong document makes the digest check fail.
			CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(documents[i]), signatures.get(i));
			SignerInformation signer = signedData.getSignerInfos().getSigners().iterator().next();
			// The signer certificate is looked up among the CMS certificates by the signer id, and
			// the first match is used.
			X509CertificateHolder holder = (X509CertificateHolder) signedData.getCertificates().getMatches(signer.getSID()).iterator().next();
			certificates[i] = new JcaX509CertificateConverter().getCertificate(holder);
			assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificates[i])), "signature " + i);
		}
		return certificates;
	}

	@Test
	void signsTwoHashesSynchronously() throws Exception {
		byte[][] documents = documents();
		SignRequest request = requestFor(documents).withAddRevocationInformation().getBaseRequest();
		SignResponseFacadeSignature facade = new SignResponseFacadeSignature(client.sign(request));
		verify(documents, facade.getSignatures());
		// Asking for revocation information yields exactly one CRL in the optional outputs.
		assertEquals(1, facade.getOptionalOutputRevocationInformation().getCRLs().getCRL().size());
		// a signature of another document does not verify
		CMSSignedData other = new CMSSignedData(new CMSProcessableByteArray(documents[1]), facade.getSignatures().get(0));
		SignerInformation signer = other.getSignerInfos().getSigners().iterator().next();
		// Verifying signature 0 over document 1 throws on the digest mismatch instead of returning
		// false, hence assertThrows.
		assertThrows(Exception.class, () -> signer.verify(new JcaSimpleSignerInfoVerifierBuilder()
				.build(standIn.getKeys().getStaticCertificate())));
	}

	@Test
	void signsOnDemandThroughPendingPolling() throws Exception {
		// The service answers Pending to the next two polls. The call count is read first because
		// the service is shared between tests.
		standIn.getService().setPendingPolls(2);
		int pendingCalls = standIn.getService().getPendingCalls();
		byte[][] documents = documents();
		SignRequest request = requestFor(documents).withAdditionalProfileOnDemand()
				.withCertificateRequest("CN=Jane Doe, C=CH", "en", "Please confirm", "+41790000000")
				.getBaseRequest();
		AisSyncAsyncClient syncAsyncClient = new AisSyncAsyncClient(client);
		syncAsyncClient.setDelay(20);
		// A delay of 20 and up to ten retries leave room for the two Pending answers.
		syncAsyncClient.setMaxRetries(10);
		SignResponse response = syncAsyncClient.sign(request);
		X509Certificate[] certificates = verify(documents, new SignResponseFacadeSignature(response).getSignatures());
		// The certificate is issued on demand for the requested distinguished name, which Java
		// prints without the space after the comma.
		assertEquals("CN=Jane Doe,C=CH", certificates[0].getSubjectX500Principal().getName());
		// The request that was passed in is expected to carry the asynchronous profile after the
		// call, so the client changes the caller's request.
		assertTrue(new SignRequestFacade(request).isAsynchronousProfile());
		// answered Pending twice, then the signatures
		assertEquals(3, standIn.getService().getPendingCalls() - pendingCalls);
	}

	@Test
	void timestampsHash() throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(documents()[0]);
		SignRequest request = new SignRequestBuilder().withDorvovexProfile().withClaimedIdentity("customer", null)
				.withDocumentHash(SHA256, hash).withSignatureTypeTimestamp().withAdditionalProfileTimestamping().getBaseRequest();
		TimeStampToken token = new TimeStampToken(new CMSSignedData(new SignResponseFacadeTimestamp(client.sign(request)).getTimestamp()));
		assertArrayEquals(hash, token.getTimeStampInfo().getMessageImprintDigest());
		X509CertificateHolder tsa = (X509CertificateHolder) token.getCertificates().getMatches(token.getSID()).iterator().next();
		token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa));
	}

	@Test
	void refusesRequestWithAsynchronousProfile() throws Exception {
		SignRequest request = requestFor(documents()).withAdditionalProfileAsync().getBaseRequest();
		// create returns the client as the plain service interface. A request that already names
		// the asynchronous profile is refused there.
		IDigitalSignatureService syncAsyncClient = AisSyncAsyncClient.create(client);
		assertThrows(IllegalArgumentException.class, () -> syncAsyncClient.sign(request));
	}

	@Test
	void standInAnswersRequesterErrors() throws Exception {
		// two hashes without the batch processing profile
		SignRequest request = requestFor(documents()).getBaseRequest();
		// Drops every AdditionalProfile element, which removes the batch processing profile that
		// requestFor adds for two documents.
		request.getOptionalInputs().getAny().removeIf(o -> o instanceof jakarta.xml.bind.JAXBElement<?> e
				&& "AdditionalProfile".equals(e.getName().getLocalPart()));
		// The error surfaces when the facade reads the response, with requester error as the
		// result major.
		ResultException e = assertThrows(ResultException.class, () -> new SignResponseFacadeSignature(client.sign(request)));
		assertEquals("urn:oasis:names:tc:dss:1.0:resultmajor:RequesterError", e.getResult().getResultMajor());
		// a hash that does not fit its algorithm
		SignRequest badHash = new SignRequestBuilder().withDorvovexProfile().withClaimedIdentity("customer:keyEntity")
				.withDocumentHash(SHA256, new byte[5]).getBaseRequest();
		assertThrows(ResultException.class, () -> new SignResponseFacadeSignature(client.sign(badHash)));
	}
}
