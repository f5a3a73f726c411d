/*
 * Checks that an attribute certificate, signed by an authority key generated in the test, is read
 * back through X509CertificateFactory with its holder, its issuer and its one attribute. It also
 * checks that CertificateTools picks that certificate out of named arguments only for its holder,
 * and that a qualified-statements monetary limit is reported as text. Alice and Bob come from
 * Identity.create with 1024-bit keys. The authority key signs both the attribute certificate and
 * Carol's certificate. The provider installer runs once, before any key or certificate is made.
 */
package de.obvara.security.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.identity.Identity;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.functor.Args;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AttCertIssuer;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x509.V2Form;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;
import org.bouncycastle.asn1.x509.qualified.Iso4217CurrencyCode;
import org.bouncycastle.asn1.x509.qualified.MonetaryValue;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Attribute certificates (holder, issuer, attributes, matching a holder) and the monetary limit of
 * a qualified certificate.
 */
class CertificateAttributesTest {

	@BeforeAll
	static void installProvider() {
		new BouncyCastleProviderInstaller().install();
	}

	@Test
	void attributeCertificatesAndMonetaryLimit() throws Exception {
		// Alice's certificate is the holder: its issuer name and serial number together identify
		// it inside the attribute certificate.
		IX509PublicKeyCertificate alice = Identity.create("alice",
				Args.createNamed("certificate", Args.createNamed("commonName", "Alice"), "key", Args.createNamed("keySize", 1024)))
				.getEntity().getCertificate();
		// Bob's certificate is never named as a holder, so it is the case that must not match.
		IX509PublicKeyCertificate bob = Identity.create("bob",
				Args.createNamed("certificate", Args.createNamed("commonName", "Bob"), "key", Args.createNamed("keySize", 1024)))
				.getEntity().getCertificate();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair aaKeys = generator.generateKeyPair();
		X500Name aa = new X500Name("CN=Attribute Authority");
		Date now = new Date();
		// Validity ends one day later: 24 * 60 * 60 * 1000 = 86400000 ms.
		Date later = new Date(now.getTime() + 86400000L);

		// The holder is given by the issuer name and serial of Alice's certificate, not by a
		// subject name; 7 is the serial of the attribute certificate itself.
		X509v2AttributeCertificateBuilder builder = new X509v2AttributeCertificateBuilder(
				new AttributeCertificateHolder(new X500Name(alice.getIssuerX500Principal().getName()), alice.getSerialNumber()),
				new AttributeCertificateIssuer(aa), BigInteger.valueOf(7), now, later);
		builder.addAttribute(new org.bouncycastle.asn1.ASN1ObjectIdentifier("2.5.4.12"), new DERUTF8String("Notary"));
		// The certificate is encoded to bytes and parsed again, so the factory's reading is what
		// gets checked, not the builder's object.
		byte[] encoded = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(aaKeys.getPrivate())).getEncoded();
		IX509AttributeCertificate ac = X509CertificateFactory.get().createAttributeCertificate(new ByteArrayInputStream(encoded));

		assertEquals(alice.getSerialNumber(), ac.getSubject().getSerialNumber());
		assertEquals(alice.getIssuerX500Principal(), ac.getSubject().getIssuerX500Principal());
		// The holder carries only issuer and serial, so the parsed holder has no subject principal
		// and null is expected.
		assertNull(ac.getSubject().getSubjectX500Principal());
		assertEquals("CN=Attribute Authority", ac.getIssuer().getSubjectX500Principal().getName());
		// Exactly one attribute was added to the builder, so exactly one is expected back.
		assertEquals(1, ac.getX509Attributes().length);
		// The attribute type added above is shown with the label "T", and its UTF8 value is
		// returned as plain text.
		assertEquals("T", ac.getX509Attributes()[0].getLabel());
		assertEquals("Notary", ac.getX509Attributes()[0].getStringValue());
		// only the holder's attribute certificates are taken from the arguments
		assertEquals(1, CertificateTools.getAttributeCertificates(alice, Args.createNamed("attributeCertificates", Arrays.asList(ac))).size());
		// Bob's issuer and serial differ from the holder's, so the same list yields an empty
		// result for him.
		assertTrue(CertificateTools.getAttributeCertificates(bob, Args.createNamed("attributeCertificates", Arrays.asList(ac))).isEmpty());

		// a qualified certificate with a monetary limit of 25 * 10^3 EUR
		JcaX509v3CertificateBuilder qc = new JcaX509v3CertificateBuilder(aa, BigInteger.ONE, now, later, new X500Name("CN=Carol"),
				aaKeys.getPublic());
		// The qcStatements extension is non-critical and holds a sequence with a single limit
		// statement.
		qc.addExtension(Extension.qCStatements, false, new DERSequence(new QCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_LimiteValue,
				new MonetaryValue(new Iso4217CurrencyCode("EUR"), 25, 3))));
		// The built holder is converted to a JCA certificate and wrapped, so the limit is read
		// from a wrapped Java certificate.
		IX509PublicKeyCertificate carol = CertificateTools.wrapJavaCert(new JcaX509CertificateConverter()
				.getCertificate(qc.build(new JcaContentSignerBuilder("SHA256withRSA").build(aaKeys.getPrivate()))));
		// Amount 25 with exponent 3 gives 25 * 10^3 = 25000, printed after the currency code as a
		// decimal, "25000.0".
		assertEquals("EUR 25000.0", CertificateTools.getMonetaryLimit(carol));
		// Alice's certificate has no qcStatements extension, so the result is null rather than an
		// empty string.
		assertNull(CertificateTools.getMonetaryLimit(alice));
		// A public-key certificate with no attributes gives an empty array, not null.
		assertEquals(0, carol.getX509Attributes().length);
	}
}
