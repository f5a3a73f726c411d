/*
 * Creates a CA certificate once, then issues end certificates signed with its key through
 * DefaultCertificateSigner and validates them with the validator of a Common PKI context. validate
 * binds that context as the current ValidationContext, and unbindContext clears it after each
 * test, so no test sees another's binding. OCSP and CRL checking are switched off, so the outcome
 * rests on the chain, the validity period, trust and key usage. The last test calls
 * ISISMTTCRLService directly, with a CRL provider that finds nothing.
 */
package de.obvara.security.app.validation.commonpki;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.isismtt.ISISMTTCRLService;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.DefaultCertificateSigner;
import de.obvara.security.certificate.creation.GenericX509Extension;
import de.obvara.security.certificate.creation.X509ExtensionBasicConstraints;
import de.obvara.security.certificate.creation.X509ExtensionKeyUsage;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A certificate issued by a CA (both made by the creation classes, the end certificate signed by
 * 070's DefaultCertificateSigner) validates through the Common PKI context: the ISIS-MTT path
 * validator accepts the chain to a trusted CA and refuses an expired certificate or an untrusted
 * CA. Its CRL service reads a distribution point that names only the CRL issuer.
 */
class CommonPKIPathValidationTest {

	/**
	 * Set once before all tests: issue signs with the private key, and validate offers ca as the
	 * issuer.
	 */
	static KeyPair caKeys;

	static IX509PublicKeyCertificate ca;

	@BeforeAll
	static void createCA() throws Exception {
		new BouncyCastleProviderInstaller().install();
		caKeys = keyPair();
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setKeyPair(caKeys);
		creator.setName("Test CA");
		// Basic constraints for a CA and key usage keyCertSign and cRLSign let this certificate
		// issue the end certificates below.
		creator.addExtension(new X509ExtensionBasicConstraints(true));
		creator.addExtension(new X509ExtensionKeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		ca = creator.createEntity().getCertificate();
	}

	static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A new 2048-bit RSA pair on each call, so every issued certificate has its own key.
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * Issues a certificate named Signer for the given period, with key usage digitalSignature and
	 * nonRepudiation plus any extra extensions, signed with the CA key and chained to ca.
	 */
	static IX509PublicKeyCertificate issue(Date validFrom, Date validTo, IX509Extension... extensions) throws Exception {
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setKeyPair(keyPair());
		creator.setName("Signer");
		creator.addExtension(new X509ExtensionKeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		for (IX509Extension extension : extensions) {
			creator.addExtension(extension);
		}
		creator.setValidFrom(validFrom);
		creator.setValidTo(validTo);
		creator.setSigner(new DefaultCertificateSigner(new IX509PublicKeyCertificate[] { ca },
				caKeys.getPrivate()));
		return creator.createEntity().getCertificate();
	}

	static IVSCertificate validate(IX509PublicKeyCertificate certificate, boolean trustCA) {
		return validate(certificate, trustCA, null);
	}

	static IVSCertificate validate(IX509PublicKeyCertificate certificate, boolean trustCA,
			EnumKeyPurpose keyPurpose) {
		IArgs args = Args.create();
		// With both revocation checks off, only the chain, the period, trust and key purpose
		// decide the result.
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_OCSP, false);
		args.put(CommonPKIValidationContextFactory.ARG_CHECK_CRL, false);
		IValidationContext context = new CommonPKIValidationContextFactory().createValidationContext(args);
		// Bound before validating, and cleared again by unbindContext after each test.
		ValidationContext.setCurrent(context);
		ValidationParameters parameters = new ValidationParameters();
		// ca is always offered for building the chain; only whether it is also trusted varies.
		parameters.setAdditionalCerts(Collections.singletonList(ca));
		parameters.setTrustedCerts(trustCA ? Collections.singletonList(ca) : Collections.emptyList());
		parameters.setKeyPurpose(keyPurpose);
		return context.getCertificateValidator().validate(certificate, parameters);
	}

	@AfterEach
	void unbindContext() {
		ValidationContext.setCurrent(null);
	}

	@Test
	void chainToTrustedCAIsValidExpiredOrUntrustedIsRefused() throws Exception {
		// One day is 86,400,000 ms; the long literal matters because 365 * day = 31,536,000,000
		// would overflow an int.
		long day = 24L * 60 * 60 * 1000;
		long now = System.currentTimeMillis();
		IX509PublicKeyCertificate current = issue(new Date(now - day), new Date(now + 365 * day));
		IVSCertificate state = validate(current, true);
		assertTrue(state.isValid(), String.valueOf(state));

		// The same certificate with no trusted CA must not be valid.
		assertFalse(validate(current, false).isValid());

		// Valid from 30 days ago until yesterday, so it is expired now, and isInvalid is required
		// rather than merely not valid.
		IX509PublicKeyCertificate expired = issue(new Date(now - 30 * day), new Date(now - day));
		assertTrue(validate(expired, true).isInvalid());
	}

	@Test
	void crlSigningNeedsTheCRLSignKeyUsage() throws Exception {
		long day = 24L * 60 * 60 * 1000;
		long now = System.currentTimeMillis();
		// the signer's key usage is digitalSignature and nonRepudiation, without cRLSign
		IX509PublicKeyCertificate signer = issue(new Date(now - day), new Date(now + 365 * day));
		assertTrue(validate(signer, true, EnumKeyPurpose.DIGITAL_SIGNATURE).isValid());
		// The issued key usage lacks cRLSign, so the certificate is invalid for CRL_SIGNING while
		// valid for DIGITAL_SIGNATURE.
		assertTrue(validate(signer, true, EnumKeyPurpose.CRL_SIGNING).isInvalid());
	}

	@Test
	void distributionPointWithOnlyACRLIssuerFindsNoCRL() throws Exception {
		long now = System.currentTimeMillis();
		// A distribution point with no name and no reasons, only a cRLIssuer naming the CA.
		DistributionPoint point = new DistributionPoint(null, null, new GeneralNames(new GeneralName(new X500Name("CN=Test CA"))));
		IX509PublicKeyCertificate certificate = issue(new Date(now - 60000), new Date(now + 60000),
				new GenericX509Extension("2.5.29.31", new CRLDistPoint(new DistributionPoint[] { point }).getEncoded()));
		ValidationParameters parameters = new ValidationParameters();
		// The provider returns null for every request, so no CRL is found and the result must be
		// unknown, not valid or invalid.
		parameters.setCRLProvider((selector, type) -> null);
		assertTrue(new ISISMTTCRLService().validateCertificate(certificate, null, parameters).isUnknown());
	}
}
