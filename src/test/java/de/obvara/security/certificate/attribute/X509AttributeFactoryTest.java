package de.obvara.security.certificate.attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.IX509Attribute;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.cert.X509AttributeCertificateHolder;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * The attributes of an attribute certificate, each wrapped by the factory.
 */
class X509AttributeFactoryTest {

	@Test
	void attributeCertificateAttributesAreParsed() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// The key only signs the certificate; its size does not affect what is checked.
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();
		X509v2AttributeCertificateBuilder builder = new X509v2AttributeCertificateBuilder(
				new AttributeCertificateHolder(new X500Name("CN=Holder")),
				new AttributeCertificateIssuer(new X500Name("CN=Attribute Authority")), BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000));
		builder.addAttribute(new ASN1ObjectIdentifier(ISISMTTRestriction.OID), new DERUTF8String("Only for tests"));
		builder.addAttribute(new ASN1ObjectIdentifier(GenderAttribute.OID), new DERPrintableString("F"));
		// ASN1Integer(5) is DER-encoded as 02 01 05, which the unknown-attribute check below
		// expects to see in hex.
		builder.addAttribute(new ASN1ObjectIdentifier("1.2.3.4"), new ASN1Integer(5));
		// The two address lines use different string types (UTF8 and Printable), and both must
		// come out as text.
		builder.addAttribute(new ASN1ObjectIdentifier(PostalAddressAttribute.OID),
				new DERSequence(new ASN1Encodable[] { new DERUTF8String("Main St 1"), new DERPrintableString("12345 Town") }));
		X509AttributeCertificateHolder certificate = builder
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));

		Map<String, IX509Attribute> attributes = new HashMap<String, IX509Attribute>();
		for (Attribute attribute : certificate.getAttributes()) {
			// Each attribute is encoded again and handed to the shared factory, which picks the
			// class from the type inside the bytes.
			IX509Attribute x509Attribute = X509AttributeFactory.get().create(attribute.getEncoded());
			// Each OID is added once, so no entry overwrites another in the map.
			attributes.put(x509Attribute.getType(), x509Attribute);
		}

		IX509Attribute restriction = attributes.get(ISISMTTRestriction.OID);
		assertEquals(ISISMTTRestriction.class, restriction.getClass());
		// The restriction is multi-valued, so its value is read by index, here 0.
		assertTrue(restriction.isMultiValue());
		assertEquals("Only for tests", restriction.getStringValue(0));

		IX509Attribute gender = attributes.get(GenderAttribute.OID);
		// Gender holds a single value, read without an index.
		assertTrue(gender.isSingleValue());
		assertEquals("F", gender.getStringValue());

		// a postal address is a sequence of lines
		IX509Attribute postalAddress = attributes.get(PostalAddressAttribute.OID);
		assertEquals(PostalAddressAttribute.class, postalAddress.getClass());
		// The sequence elements are joined in order with "\n" between them.
		assertEquals("Main St 1\n12345 Town", postalAddress.getStringValue());

		// an unregistered type is shown by its OID and the hex of its value
		IX509Attribute unknown = attributes.get("1.2.3.4");
		assertEquals(UnknownAttribute.class, unknown.getClass());
		// The unknown attribute is not treated as single-valued.
		assertFalse(unknown.isSingleValue());
		assertEquals("1.2.3.4", unknown.getLabel());
		// A "#" followed by the hex of the value's DER encoding: tag 02, length 01, content 05.
		assertEquals("#020105", unknown.getStringValue());
	}
}
