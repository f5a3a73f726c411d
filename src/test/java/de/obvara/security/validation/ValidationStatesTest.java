package de.obvara.security.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.app.validation.commonpki.ades.AdESLTVValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.crl.common.CRL;
import de.obvara.security.crl.remote.RemoteAccessInfoHTTP;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ocsp.OcspStandIn;

/**
 * J26: the states that the validation code gives to an OCSP answer (044/008 Common PKI OCSP service
 * against the OCSP stand-in), to a CRL fetched from the stand-in (046), to the embedding of
 * revocation data (048 LTV rating) and to an evidence record (060/064).
 */
class ValidationStatesTest {

	static OcspStandIn ocsp;

	static IX509PublicKeyCertificate ca;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		new BouncyCastleProviderInstaller().install();
		ocsp = OcspStandIn.start(0);
		ca = toCertificate(ocsp.getCaCertificate());
	}

	@AfterAll
	static void stop() {
		ocsp.stop();
	}

	@AfterEach
	void unbindContext() {
		ValidationContext.setCurrent(null);
	}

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
		IX509PublicKeyCertificate certificate = issue("J26 OCSP");
		IVSCertificate state = validate(certificate, true);
		IVSOCSP ocspState = state.getOCSPState();
		assertNotNull(ocspState, String.valueOf(state));
		assertTrue(ocspState.isValid(), String.valueOf(ocspState));
		assertTrue(state.isValid(), String.valueOf(state));

		// the built (008) OCSP service names no origin for the answer it fetched: the LTV rating
		// counts it as revocation data of unknown origin (2), not as embedded (0)
		IVSAdESLTV ltv = new AdESLTVValidator().validate(state);
		assertEquals(2, ltv.getState());

		ocsp.revoke(certificate.getSerialNumber());
		IVSCertificate revoked = validate(certificate, true);
		assertTrue(revoked.getOCSPState().isInvalid(), String.valueOf(revoked.getOCSPState()));
		assertTrue(revoked.isInvalid());
	}

	@Test
	void crlFetchedFromItsDistributionPointListsARevocation() throws Exception {
		IX509PublicKeyCertificate certificate = issue("J26 CRL");
		ocsp.revoke(certificate.getSerialNumber());
		CRL crl = CRL.createNew(new FileLocator(dir.resolve("standin").toFile()));
		List<de.obvara.security.crl.IRemoteAccessInfo> access = new ArrayList<>();
		access.add(new RemoteAccessInfoHTTP(ocsp.getUrl() + "crl"));
		crl.setAccessInfos(access);
		assertTrue(crl.update().isSuccessful());
		assertEquals(ca.getSubjectX500Principal(), crl.getX509CRL().getIssuerX500Principal());
		assertNotNull(crl.getX509CRL().getRevokedCertificate(certificate));
		assertNull(crl.getX509CRL().getRevokedCertificate(issue("J26 good")));
		assertFalse(crl.getIssuers().length == 0);
	}
}
