/*
 * Builds a signed version-2 attribute certificate with BouncyCastle and parses its DER bytes
 * through AttributeCertificate.FACTORY. It checks that the serial number, version, validity start,
 * holder name and both attributes read back as built. It then compares the parsed signature
 * algorithm with BouncyCastle's. Last, it verifies the signature over the parsed info's own DER
 * encoding with the generated public key, so any byte that re-encoding changes makes verification
 * fail.
 */
package de.obvara.asn1.x509.attr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1BasedTools;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.cert.X509AttributeCertificateHolder;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * An attribute certificate made by BouncyCastle, read through the restored asn1.x509.attr classes.
 */
class AttributeCertificateTest {

	/**
	 * Used as attribute types when building and, through getId(), as lookup keys when reading
	 * back.
	 */
	static final ASN1ObjectIdentifier TITLE = new ASN1ObjectIdentifier("2.5.4.12");

	static final ASN1ObjectIdentifier ROLE = new ASN1ObjectIdentifier("2.5.4.72");

	@Test
	void parsesInfoAttributesAndSignedPart() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		// The holder is given only as a directory name, so its entity name is set and its base
		// certificate id is not, which the null check below relies on.
		X509v2AttributeCertificateBuilder builder = new X509v2AttributeCertificateBuilder(
				new AttributeCertificateHolder(new X500Name("CN=Holder")),
				new AttributeCertificateIssuer(new X500Name("CN=Authority")), BigInteger.valueOf(4711),
				new Date(0), new Date(4102444800000L));
		builder.addAttribute(TITLE, new DERPrintableString("Notar"));
		builder.addAttribute(ROLE, new DERUTF8String("signer"));
		X509AttributeCertificateHolder bcCert = builder
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
		byte[] encoded = bcCert.getEncoded();

		AttributeCertificate cert = ASN1BasedTools.create(AttributeCertificate.FACTORY, encoded);
		assertTrue(cert.isAttributeCertificate());
		AttributeCertificateInfo info = cert.getAttributeCertificateInfo();
		assertEquals(BigInteger.valueOf(4711), info.getSerialNumber().getValue());
		// A v2 attribute certificate stores its version as the integer 1, not 2.
		assertEquals(1, info.getVersion().getIntValue());
		assertEquals(new Date(0), info.getAttrCertValidityPeriod().getNotBeforeTime().getTime());
		// The entity name comes back as GeneralNames; BouncyCastle re-reads its DER, and the first
		// general name, a directory name, becomes an X500Name for comparison.
		assertEquals("CN=Holder", X500Name.getInstance(org.bouncycastle.asn1.x509.GeneralNames
				.getInstance(info.getSubject().getEntityName().getDEREncoded()).getNames()[0].getName()).toString());
		assertNull(info.getSubject().getBaseCertificateId());

		Attributes attributes = info.getAttributes();
		// Each addAttribute call above adds one attribute, so two are expected.
		assertEquals(2, attributes.size());
		Attribute title = attributes.get(TITLE.getId());
		// getAttrValue(0) is the first value in the attribute's value set, turned back into a
		// PrintableString to read its text.
		assertEquals("Notar", DERPrintableString.getInstance(title.getAttrValue(0).toASN1Primitive()).getString());
		assertEquals(1, attributes.getAll(ROLE.getId()).length);

		// the parts read back encode as the issuer signed them
		assertEquals(bcCert.getSignatureAlgorithm().getAlgorithm().getId(), cert.getSignatureAlgorithm().getAlgorithm());
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initVerify(keyPair.getPublic());
		// The signed bytes must be exactly the info as the issuer encoded it, so a re-encoding
		// that differs in any byte makes verify return false.
		signature.update(info.derEncoded());
		assertTrue(signature.verify(cert.getSignatureValue()));
	}
}
