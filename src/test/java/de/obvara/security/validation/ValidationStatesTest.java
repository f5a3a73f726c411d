package de.obvara.security.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.validation.ByteArrayDigestProvider;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.app.validation.commonpki.ades.AdESLTVValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.common.CRL;
import de.obvara.security.crl.remote.RemoteAccessInfoHTTP;
import de.obvara.security.method.ers.basic.EvidenceRecord;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordValidator;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.tsp.ArchiveTimeStamp;
import org.bouncycastle.asn1.tsp.ArchiveTimeStampChain;
import org.bouncycastle.asn1.tsp.ArchiveTimeStampSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ocsp.OcspStandIn;
import stubs.tsa.TsaStandIn;

/**
 * The states that the validation code gives to an OCSP answer (044/008 Common PKI OCSP service
 * against the OCSP stand-in), to a CRL fetched from the stand-in (046), to the embedding of
 * revocation data (048 LTV rating) and to an evidence record (060/064).
 */
class ValidationStatesTest {

	/**
	 * Started once in start and stopped in stop; every test issues, revokes and fetches through
	 * this one instance, so revocations persist across tests.
	 */
	static OcspStandIn ocsp;

	static IX509PublicKeyCertificate ca;

	/**
	 * A fresh directory per test, holding the fetched CRL and the evidence record file.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		// The Bouncy Castle provider is installed before anything is parsed or validated.
		new BouncyCastleProviderInstaller().install();
		ocsp = OcspStandIn.start(0);
		ca = toCertificate(ocsp.getCaCertificate());
	}

	@AfterAll
	static void stop() {
		ocsp.stop();
	}

	/**
	 * ValidationContext.setCurrent binds a context that stays current after validate returns;
	 * setting null keeps one test's context from reaching the next.
	 */
	@AfterEach
	void unbindContext() {
		ValidationContext.setCurrent(null);
	}

	/**
	 * Converts a JCA certificate into the library's certificate type by re-parsing its encoding
	 * through the library's factory.
	 */
	static IX509PublicKeyCertificate toCertificate(X509Certificate certificate) throws Exception {
		return X509CertificateFactory.get().createPublicKeyCertificate(new ByteArrayInputStream(certificate.getEncoded()));
	}

	static IX509PublicKeyCertificate issue(String name) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return toCertificate(ocsp.issue("CN=" + name + ",O=Test", generator.generateKeyPair().getPublic()));
	}

	static IVSCertificate validate(IX509PublicKeyCertificate certificate, boolean useOCSP) {
		IArgs args = Args.create();
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_OCSP, useOCSP);
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, !useOCSP);
		IValidationContext context = new CommonPKIValidationContextFactory().createValidationContext(args);
		ValidationContext.setCurrent(context);
		ValidationParameters parameters = new ValidationParameters();
		parameters.setAdditionalCerts(Collections.singletonList(ca));
		parameters.setTrustedCerts(Collections.singletonList(ca));
		return context.getCertificateValidator().validate(certificate, parameters);
	}

	@Test
	void ocspAnswerGoodThenRevokedAndItsLTVRating() throws Exception {
		IX509PublicKeyCertificate certificate = issue("States OCSP");
		IVSCertificate state = validate(certificate, true);
		IVSOCSP ocspState = state.getOCSPState();
		// The state itself is passed as the failure message so that a failing run shows what the
		// validator reported.
		assertNotNull(ocspState, String.valueOf(state));
		assertTrue(ocspState.isValid(), String.valueOf(ocspState));
		assertTrue(state.isValid(), String.valueOf(state));

		// the answer was fetched from the responder's URL, not embedded: the LTV rating says so (3)
		IVSAdESLTV ltv = new AdESLTVValidator().validate(state);
		assertEquals(3, ltv.getState(), String.valueOf(ltv.getMessages()));

		ocsp.revoke(certificate.getSerialNumber());
		IVSCertificate revoked = validate(certificate, true);
		assertTrue(revoked.getOCSPState().isInvalid(), String.valueOf(revoked.getOCSPState()));
		assertTrue(revoked.isInvalid());
	}

	@Test
	void crlFetchedFromItsDistributionPointListsARevocation() throws Exception {
		IX509PublicKeyCertificate certificate = issue("States CRL");
		ocsp.revoke(certificate.getSerialNumber());
		// The CRL object is backed by a file locator in the temp directory, and update fetches
		// through the access infos set below.
		CRL crl = CRL.createNew(new FileLocator(dir.resolve("standin").toFile()));
		List<de.obvara.security.crl.IRemoteAccessInfo> access = new ArrayList<>();
		access.add(new RemoteAccessInfoHTTP(ocsp.getUrl() + "crl"));
		crl.setAccessInfos(access);
		assertTrue(crl.update().isSuccessful());
		assertEquals(ca.getSubjectX500Principal(), crl.getX509CRL().getIssuerX500Principal());
		assertNotNull(crl.getX509CRL().getRevokedCertificate(certificate));
		// A certificate issued after the revocation, and never revoked, is absent from the list.
		assertNull(crl.getX509CRL().getRevokedCertificate(issue("States good")));
		assertFalse(crl.getIssuers().length == 0);
	}

	@Test
	void evidenceRecordCoversItsDataOnly() throws Exception {
		TsaStandIn tsa = TsaStandIn.start(0);
		try {
			byte[] data = "archived data".getBytes("UTF-8");
			byte[] query = new TimeStampRequestGenerator().generate(NISTObjectIdentifiers.id_sha256,
					MessageDigest.getInstance("SHA-256").digest(data)).getEncoded();
			TimeStampResponse response = new TimeStampResponse(tsa.answer(query));
			// The token's CMS SignedData becomes an ArchiveTimeStamp built without a reduced hash
			// tree, so the time-stamp is expected to cover the data digest directly.
			ArchiveTimeStamp archiveTimeStamp = new ArchiveTimeStamp(
					response.getTimeStampToken().toCMSSignedData().toASN1Structure());
			// An RFC 4998 record with SHA-256 as its only digest algorithm, no crypto or
			// encryption information, and one chain holding the single archive time-stamp.
			byte[] encoded = new org.bouncycastle.asn1.tsp.EvidenceRecord(
					new AlgorithmIdentifier[] { new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256) }, null, null,
					new ArchiveTimeStampSequence(new ArchiveTimeStampChain(archiveTimeStamp))).getEncoded();
			Path file = dir.resolve("data.ers");
			Files.write(file, encoded);
			// The record is written to a file and loaded back, so the test goes through the
			// library's parser.
			EvidenceRecord record = EvidenceRecord.load(new FileLocator(file.toFile()));

			IArgs args = Args.create();
			// Both revocation checks are off, so the TSA's certificate path is built and checked
			// without OCSP or CRL.
			args.put(CommonPKIValidationContextFactory.ARG_CHECK_OCSP, false);
			args.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, false);
			ValidationContext.setCurrent(new CommonPKIValidationContextFactory().createValidationContext(args));
			ValidationParameters parameters = new ValidationParameters();
			IX509PublicKeyCertificate tsaCa = toCertificate(tsa.getCaCertificate());
			// The TSA's CA is the only trust anchor; the TSA certificate is supplied only as an
			// additional certificate for path building.
			parameters.setAdditionalCerts(List.of(tsaCa, toCertificate(tsa.getTsaCertificate())));
			parameters.setTrustedCerts(List.of(tsaCa));
			IVSEvidenceRecord state = new EvidenceRecordValidator().validate(record,
					List.of(new ByteArrayDigestProvider(data)), parameters);
			// the record's hash tree covers the data; the time-stamp's digest matches it
			assertTrue(hashTree(state).isValid());
			assertTrue(timestamp(state).getDigestState().isValid());
			// The same record checked against different bytes must fail as a whole, in its hash
			// tree and in the time-stamp's digest.
			IVSEvidenceRecord other = new EvidenceRecordValidator().validate(record,
					List.of(new ByteArrayDigestProvider("other data".getBytes("UTF-8"))), parameters);
			assertTrue(other.isInvalid());
			assertTrue(hashTree(other).isInvalid());
			assertTrue(timestamp(other).getDigestState().isInvalid());
		} finally {
			tsa.stop();
		}
	}

	/**
	 * Takes the first archive time-stamp of the first chain; the record built in this test has
	 * exactly one of each.
	 */
	static de.obvara.security.method.ers.validation.IVSArchiveTimestamp archiveTimestamp(IVSEvidenceRecord state) {
		return state.getArchiveTimestampChainStates().get(0).getArchiveTimestampStates().get(0);
	}

	static IValidationState hashTree(IVSEvidenceRecord state) {
		return archiveTimestamp(state).getHashTreeState();
	}

	static IVSTimestamp timestamp(IVSEvidenceRecord state) {
		return archiveTimestamp(state).getTimestampState();
	}
}
