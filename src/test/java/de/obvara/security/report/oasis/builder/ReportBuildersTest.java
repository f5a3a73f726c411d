/*
 * Covers two OASIS verification report builders, each fed a fixture built right in the test.
 * ExtensionsBuilder, given a version 1 certificate that carries no extensions, must produce an
 * empty extension list. AttributeSigningCertificateBuilder must copy the raw digest bytes of a
 * signing certificate attribute into the report's CertDigest value.
 */
package de.obvara.security.report.oasis.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.impl.SigningCertificate;
import de.obvara.security.signature.attribute.impl.SigningCertificateAttribute;
import de.obvara.security.standard.validation.VSDefault;
import de.obvara.tools.digest.DigestTools;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * Parts of the OASIS verification report: the extensions of a certificate without any, and the
 * digest of a signing certificate attribute.
 */
class ReportBuildersTest {

	@Test
	void version1CertificateHasNoExtensions() throws Exception {
		var keys = KeyPairGenerator.getInstance("EC").generateKeyPair();
		X500Name name = new X500Name("CN=V1");
		// A v1 certificate builder cannot add extensions, so the certificate has none to report;
		// its issuer and subject are the same name.
		X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v1CertificateBuilder(
				name, BigInteger.ONE, new Date(0), new Date(), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withECDSA").build(keys.getPrivate())));
		// VSDefault(0) supplies the validation state the builder requires; only the extension list
		// is checked.
		assertTrue(new ExtensionsBuilder(new VerificationReportBuilderContext(), certificate, new VSDefault(0))
				.getResult().getExtension().isEmpty());
	}

	@Test
	void signingCertificateDigestIsTheDigest() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(new byte[] { 1 });
		// The issuer name and serial are not compared; only the SHA-256 digest of the single byte
		// 1 is carried into the report.
		ISigningCertificate cert = new SigningCertificate("CN=CA", BigInteger.TEN,
				DigestTools.createDigest("SHA-256", digest));
		// The first cert entry's digest value must be the very same bytes, not hashed again or
		// re-encoded.
		assertArrayEquals(digest, new AttributeSigningCertificateBuilder(new VerificationReportBuilderContext(),
				new SigningCertificateAttribute(new ISigningCertificate[] { cert })).getResult().getCert().get(0)
						.getCertDigest().getDigestValue());
	}
}
