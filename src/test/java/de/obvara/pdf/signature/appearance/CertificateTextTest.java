/*
 * A single test builds a certificate signed with a freshly generated RSA key using Bouncy Castle,
 * wraps it in X509PublicKeyInfo and checks the text CertificateText builds from it. The text has
 * one line each for signer name, subject, issuer and signing date, joined with line feeds, and a
 * line drops out when its include flag is turned off.
 */
package de.obvara.pdf.signature.appearance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.info.X509PublicKeyInfo;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.LocalDateTime;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * The lines of the certificate text of a visible signature follow the include flags.
 */
class CertificateTextTest {

	@Test
	void linesFollowTheIncludeFlags() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		// Issuer and subject names differ, so the issuer line can be told apart from the subject
		// line.
		byte[] encoded = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA,C=DE"), BigInteger.ONE,
				new Date(0), new Date(4102444800000L), new X500Name("CN=Erika Mustermann,O=Example"), kp.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
		X509PublicKeyInfo info = new X509PublicKeyInfo(
				X509CertificateFactory.get().createPublicKeyCertificate(new ByteArrayInputStream(encoded)));
		CertificateText text = new CertificateText(info, LocalDateTime.of(2026, 12, 17, 3, 4, 5), null);
		// The first two lines both start with the subject CN: once as the signer name, once as the
		// subject, with CN and O joined by a comma; the date is formatted as year-month-day and
		// 24-hour time.
		assertEquals("Erika Mustermann\nErika Mustermann, Example\nTest CA, DE\n2026-12-17 03:04:05", text.getText());

		text.setIncludeKeyInfoSubject(false);
		text.setIncludeDate(false);
		assertEquals("Erika Mustermann\nTest CA, DE", text.getText());
		text.setIncludeSignerName(false);
		text.setIncludeKeyInfoIssuer(false);
		// With every flag off the text is empty, with no stray line feed.
		assertEquals("", text.getText());
	}
}
