/*
 * Exercises the asn1.model layer on a self-signed certificate and on hand-built structures. It
 * covers parsing into typed views, re-encoding byte for byte, and carrying changes made deep
 * inside into the outer encoding. It also covers inserting optional fields in their place and
 * reading and writing implicit, choice and application tags. The certificate is generated once and
 * kept as DER bytes, and each test that needs it parses those bytes anew.
 */
package de.obvara.asn1.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.x509.Certificate;
import de.obvara.asn1.x509.Extension;
import de.obvara.asn1.x509.Extensions;
import de.obvara.asn1.x509.TBSCertificate;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Encode/decode round trips of the asn1.model layer on real certificate structures.
 */
class ASN1ModelTest {

	/**
	 * DER of a certificate with serial 4711, one name used as both subject and issuer, and a
	 * critical basic constraints extension that marks a CA.
	 */
	static byte[] certificate;

	@BeforeAll
	static void createCertificate() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Model Test,O=Obvara,C=DE");
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(4711),
				new Date(0), new Date(4102444800000L), name, keyPair.getPublic());
		builder.addExtension(org.bouncycastle.asn1.x509.Extension.basicConstraints, true, new BasicConstraints(true));
		X509CertificateHolder holder = builder
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
		certificate = holder.getEncoded();
	}

	@Test
	void parsedCertificateReadsAndReencodesUnchanged() throws Exception {
		Certificate cert = ASN1BasedTools.create(Certificate.FACTORY, certificate);
		TBSCertificate tbs = cert.getTBSCertificate();

		// The version field holds 2, the value that encodes an X.509 v3 certificate.
		assertEquals(2, tbs.getVersion().getIntValue());
		assertEquals(BigInteger.valueOf(4711), tbs.getSerialNumber().getValue());
		assertEquals("1.2.840.113549.1.1.11", cert.getSignatureAlgorithm().getAlgorithm());
		// The DER of the RDN sequence is handed to BouncyCastle so the names are compared by
		// value.
		assertEquals(new X500Name("CN=Model Test,O=Obvara,C=DE"),
				X500Name.getInstance(tbs.getSubject().getRDNSequence().getDEREncoded()));
		assertEquals(new Date(0), tbs.getValidity().getNotBeforeTime().getTime());
		Extension extension = tbs.getExtensions().getExtensionById("2.5.29.19");
		assertTrue(extension.isCritical());
		// Nothing was changed, so the model must give back the original bytes.
		assertArrayEquals(certificate, cert.getDEREncoded());
	}

	@Test
	void changeDeepInsideIsEncodedOnTheWayUp() throws Exception {
		Certificate cert = ASN1BasedTools.create(Certificate.FACTORY, certificate);
		// views share the holders: a change in the serial reaches the outer encoding
		cert.getTBSCertificate().getSerialNumber().setValue(BigInteger.valueOf(42));
		// 1000000000000 ms replaces the end of validity; both changes must show up when the whole
		// certificate is encoded again.
		cert.getTBSCertificate().getValidity().getNotAfterTime().setTime(new Date(1000000000000L));

		X509CertificateHolder reparsed = new X509CertificateHolder(cert.getDEREncoded());
		assertEquals(BigInteger.valueOf(42), reparsed.getSerialNumber());
		assertEquals(new Date(1000000000000L), reparsed.getNotAfter());
		// Untouched parts survive the re-encoding.
		assertEquals(new X500Name("CN=Model Test,O=Obvara,C=DE"), reparsed.getSubject());
	}

	@Test
	void newStructureWithInsertedOptionalFields() throws Exception {
		// Starts from an empty sequence, in which the serial is the first and only element until
		// the version arrives.
		TBSCertificate tbs = TBSCertificate.FACTORY.create(new DERSequence());
		tbs.setSerialNumber(de.obvara.asn1.x509.CertificateSerialNumber.FACTORY.create(new ASN1Integer(7)));
		// the optional version is inserted in front and moves the serial to index 1
		tbs.setVersion(Version.create(2));
		Extensions extensions = Extensions.FACTORY.createNew();
		Extension extension = Extension.FACTORY.createNew();
		extension.setId("2.5.29.15");
		// The extension value is given as ready-made DER bytes.
		extension.setValue(new byte[] { 3, 2, 7, (byte) 0x80 });
		// Setting false and then true checks that the flag can be switched both ways.
		extension.setCritical(false);
		assertFalse(extension.isCritical());
		extension.setCritical(true);
		extensions.addExtension(extension);
		tbs.setExtensions(extensions);

		ASN1Sequence seq = ASN1Sequence.getInstance(tbs.getDEREncoded());
		ASN1TaggedObject version = ASN1TaggedObject.getInstance(seq.getObjectAt(0));
		assertEquals(0, version.getTagNo());
		assertEquals(BigInteger.valueOf(2), ASN1Integer.getInstance(version, true).getValue());
		assertEquals(BigInteger.valueOf(7), ASN1Integer.getInstance(seq.getObjectAt(1)).getValue());
		ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(seq.getObjectAt(seq.size() - 1));
		// Extensions are the explicit [3] field and come last.
		assertEquals(3, tagged.getTagNo());
		// critical flag inserted between id and value
		ASN1Sequence ext = ASN1Sequence.getInstance(ASN1Sequence.getInstance(tagged, true).getObjectAt(0));
		assertEquals(3, ext.size());

		// a flag present in parsed data is overwritten in place
		Certificate cert = ASN1BasedTools.create(Certificate.FACTORY, certificate);
		// Basic constraints was critical in the generated certificate.
		cert.getTBSCertificate().getExtensions().getExtensionById("2.5.29.19").setCritical(false);
		X509CertificateHolder reparsed = new X509CertificateHolder(cert.getDEREncoded());
		assertFalse(reparsed.getExtension(org.bouncycastle.asn1.x509.Extension.basicConstraints).isCritical());
	}

	@Test
	void implicitTagsReadAndWrite() throws Exception {
		// [0] IMPLICIT SET OF INTEGER, [1] IMPLICIT INTEGER, as in SignerInfo and friends
		ASN1EncodableVector set = new ASN1EncodableVector();
		set.add(new ASN1Integer(1));
		set.add(new ASN1Integer(2));
		ASN1Sequence outer = new DERSequence(new ASN1Encodable[] { new DERTaggedObject(false, 0, new DERSet(set)),
				new DERTaggedObject(false, 1, new ASN1Integer(5)) });
		ASN1ValueHolder holder = ASN1ValueHolder.create(ASN1Primitive.fromByteArray(outer.getEncoded()));

		// Searches from position 0 for implicit tag [0] and reads its content as the set of two
		// integers.
		ASN1ValueHolder content = holder.getNextTaggedGetChild(0, 0, false);
		assertEquals(2, content.size());
		assertEquals(BigInteger.valueOf(2), content.getChild(1).toDERInteger().getValue());
		assertEquals(BigInteger.valueOf(5), holder.getNextTaggedGetChild(0, 1, false).toDERInteger().getValue());
		// There is no [2] field, so the lookup gives null instead of throwing.
		assertNull(holder.getNextTagged(0, 2));

		// a new implicit tag keeps the content octets and replaces the identifier
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(false, 1, new DEROctetString(new byte[] { 9 }));
		// 0x81 is a context-specific primitive identifier with tag 1, followed by length 1 and the
		// octet 9.
		assertArrayEquals(new byte[] { (byte) 0x81, 1, 9 }, tagged.toASN1Primitive().getEncoded());
		ASN1TaggedHolder constructed = new ASN1TaggedHolder(false, 0, new DERSet(set));
		// A constructed content under an implicit tag must encode exactly as BouncyCastle encodes
		// it.
		assertArrayEquals(new DERTaggedObject(false, 0, new DERSet(set)).getEncoded(),
				constructed.toASN1Primitive().getEncoded());
	}

	@Test
	void choiceAndApplicationTags() throws Exception {
		// dNSName is an implicit IA5String in the GeneralName choice, and the accessors of the
		// other alternatives return null.
		GeneralName dns = GeneralName.FACTORY.create(new DERTaggedObject(false, GeneralName.DNSName,
				new DERIA5String("example.org")));
		assertTrue(dns.isDNSName());
		assertEquals("example.org", dns.getDNSName());
		assertNull(dns.getRFC822Name());

		GeneralName uri = GeneralName.FACTORY.createNew();
		uri.setUniformResourceIdentifier("http://example.org");
		// A URI set on a new GeneralName must survive encoding and parsing.
		GeneralName reread = GeneralName.FACTORY.create(ASN1Primitive.fromByteArray(uri.getDEREncoded()));
		assertEquals("http://example.org", reread.getUniformResourceIdentifier());

		// Application tag 0x13 over an octet string, made implicit by passing false.
		ASN1ApplicationSpecificHolder app = new ASN1ApplicationSpecificHolder(false, 0x13,
				new DEROctetString(new byte[] { 1, 2 }));
		ASN1Primitive encoded = ASN1Primitive.fromByteArray(app.toASN1Primitive().getEncoded());
		assertEquals(BERTags.APPLICATION, ((ASN1TaggedObject) encoded).getTagClass());
		ASN1ValueHolder parsed = ASN1ValueHolder.create(encoded);
		assertTrue(parsed.isApplicationSpecific());
		// The encoding does not show whether a tag was explicit, so the parsed holder is marked
		// implicit before its child is read as the two content octets.
		parsed.setExplicit(false);
		assertArrayEquals(new byte[] { 1, 2 }, parsed.getChild().toBytes());
	}
}
