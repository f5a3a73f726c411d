/*
 * Reads CMS SignedData produced by BouncyCastle through the asn1.cms model. It also writes
 * SignedData with the model, which BouncyCastle then parses and verifies. A self-signed RSA
 * certificate and its key are made once and used by every test. Reading goes through signedData,
 * which unwraps the ContentInfo. Writing builds each part and attaches it to its parent, signs the
 * DER set of signed attributes and wraps the result in a ContentInfo.
 */
package de.obvara.asn1.cms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.asn1.cms.attr.AttributeContentType;
import de.obvara.asn1.cms.attr.AttributeMessageDigest;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.x509.Certificate;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CMS SignedData read and written through the asn1.model classes, checked against BouncyCastle.
 */
class SignedDataModelTest {

	/**
	 * The content every signature covers; each test encapsulates it in the SignedData.
	 */
	static final byte[] CONTENT = "signed content".getBytes();

	/**
	 * Key of the single signer; its public half is in certificate.
	 */
	static KeyPair keyPair;

	static X509CertificateHolder certificate;

	@BeforeAll
	static void keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keyPair = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Signer");
		// Self-signed, so issuer and subject are the same name; serial 99 is what
		// readsSignedDataOfBouncyCastle expects to find in the signer id.
		certificate = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(99), new Date(0),
				new Date(4102444800000L), name, keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()));
	}

	/**
	 * Parses the ContentInfo and demands the signed-data content type. It then takes the
	 * SignedData from the explicit [0] field, looked up from position 1, past the content type.
	 */
	static SignedData signedData(byte[] encoded) throws Exception {
		ContentInfo info = CMS.FACTORY.create(ASN1Primitive.fromByteArray(encoded));
		assertEquals("1.2.840.113549.1.7.2", info.getContentTypeId());
		return SignedData.FACTORY.create(info.getValueHolder().getNextTaggedGetChild(1, 0, true));
	}

	@Test
	void readsSignedDataOfBouncyCastle() throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		// One SHA256withRSA signer identified by its certificate; BouncyCastle adds signed
		// attributes by default, and the model must read them.
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
				.build()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()), certificate));
		generator.addCertificate(certificate);
		// true encapsulates the content, so the model can read it back.
		CMSSignedData bc = generator.generate(new CMSProcessableByteArray(CONTENT), true);
		byte[] encoded = bc.getEncoded("DER");

		SignedData signedData = signedData(encoded);
		assertArrayEquals(CONTENT, signedData.getEncapContentInfo().getContentBytes());
		assertTrue(signedData.getEncapContentInfo().isContentTypeData());
		assertFalse(signedData.getCertificates().isTypeOtherPresent());
		// No CRL was added, so the optional field is absent and reads as null.
		assertNull(signedData.getCrls());
		SignerInfo signerInfo = signedData.getSignerInfos().get(0);
		SignerInformation bcSigner = bc.getSignerInfos().getSigners().iterator().next();
		assertArrayEquals(bcSigner.getSignature(), signerInfo.getSignature().getBytes());
		assertEquals("2.16.840.1.101.3.4.2.1", signerInfo.getDigestAlgorithm().getAlgorithm());
		assertTrue(signerInfo.getSid().isIssuerAndSerialNumber());
		assertEquals(BigInteger.valueOf(99), signerInfo.getSid().getIssuerAndSerialNumber().getSerialNumber().getValue());
		// The model's DER set encoding of the signed attributes must equal the bytes BouncyCastle
		// signed.
		assertArrayEquals(bcSigner.getEncodedSignedAttributes(), signerInfo.getSignedAttrs().derSetEncoded());
		// A signer identified by issuer and serial number has SignerInfo version 1.
		assertTrue(signedData.getSignerInfos().isAnySignerInfoVersion(1));
		// unchanged data encode to the same bytes
		assertArrayEquals(bc.toASN1Structure().getContent().toASN1Primitive().getEncoded("DER"), signedData.getDEREncoded());
	}

	/**
	 * One CRL is added, so the revocation choices hold only a CRL and no entry of the other kind.
	 * A copy and a newly created instance must report the same.
	 */
	@Test
	void revocationInfoChoicesAreChecked() throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder()
				.build()).build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()), certificate));
		generator.addCertificate(certificate);
		// An empty CRL signed by the same key, under the signer's name.
		generator.addCRL(new X509v2CRLBuilder(new X500Name("CN=Signer"), new Date())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));
		SignedData signedData = signedData(generator.generate(new CMSProcessableByteArray(CONTENT), true).getEncoded("DER"));

		assertFalse(signedData.getCrls().isTypeOtherPresent());
		assertFalse(signedData.getCrls().copy().isTypeOtherPresent());
		assertFalse(RevocationInfoChoices.FACTORY.createNew().isTypeOtherPresent());
	}

	@Test
	void writtenSignedDataVerifiesWithBouncyCastle() throws Exception {
		Certificate signerCert = ASN1BasedTools.create(Certificate.FACTORY, certificate.getEncoded());
		// Each part is attached to its parent before it is filled, so the final encoding relies on
		// the parent seeing the later additions.
		SignedData signedData = SignedData.FACTORY.createNew();
		signedData.setVersion(Version.create(1));
		DigestAlgorithmIdentifiers digestAlgorithms = DigestAlgorithmIdentifiers.FACTORY.createNew();
		signedData.setDigestAlgorithms(digestAlgorithms);
		AlgorithmIdentifier sha256 = AlgorithmIdentifier.create("2.16.840.1.101.3.4.2.1");
		digestAlgorithms.add(sha256);
		EncapsulatedContentInfo encapContentInfo = EncapsulatedContentInfo.FACTORY.createNew();
		signedData.setEncapContentInfo(encapContentInfo);
		encapContentInfo.setContentTypeData();
		CertificateSet certificates = CertificateSet.FACTORY.createNew();
		signedData.setCertificates(certificates);
		certificates.add(signerCert);
		SignerInfos signerInfos = SignerInfos.FACTORY.createNew();
		signedData.setSignerInfos(signerInfos);
		SignerInfo signerInfo = SignerInfo.FACTORY.createNew();
		signerInfos.add(signerInfo);
		SignerIdentifier signerId = SignerIdentifier.FACTORY.createNew();
		signerId.setIssuerAndSerialNumber(signerCert.getIssuerAndSerialNumber());
		signerInfo.setSid(signerId);
		// Called after setSid, since the version depends on which identifier the SignerInfo holds.
		signerInfo.setVersionAccordingToContent();
		signerInfo.setDigestAlgorithm(sha256);
		SignedAttributes signedAttrs = SignedAttributes.FACTORY.createNew();
		signerInfo.setSignedAttrs(signedAttrs);
		// Content type and message digest are the two attributes CMS requires once signed
		// attributes are present; the digest is taken over CONTENT.
		signedAttrs.add(AttributeContentType.create(encapContentInfo.getContentType()));
		signedAttrs.add(AttributeMessageDigest.create(MessageDigest.getInstance("SHA-256").digest(CONTENT)));
		// The OID of sha256WithRSAEncryption, matching the SHA256withRSA signature made next.
		signerInfo.setSignatureAlgorithm(AlgorithmIdentifier.create("1.2.840.113549.1.1.11"));
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(keyPair.getPrivate());
		// CMS signs the attributes DER-encoded as a SET, not with their implicit [0] tag, which is
		// why derSetEncoded is fed to the signature.
		signature.update(signedAttrs.derSetEncoded());
		signerInfo.setSignature(SignatureValue.create(signature.sign()));
		// the content is embedded after signing, as the CMS builder does
		encapContentInfo.setContent(CONTENT);

		ContentInfo info = CMS.FACTORY.createNew();
		// The outer content type is signed-data, taken from BouncyCastle's constant.
		info.setContentType(ContentType.FACTORY.create(org.bouncycastle.asn1.cms.CMSObjectIdentifiers.signedData));
		info.setContent(signedData);

		CMSSignedData bc = new CMSSignedData(info.getDEREncoded());
		assertArrayEquals(CONTENT, (byte[]) bc.getSignedContent().getContent());
		SignerInformation bcSigner = bc.getSignerInfos().getSigners().iterator().next();
		// Verification recomputes the digest of the embedded content and checks the signature over
		// the signed attributes.
		assertTrue(bcSigner.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
		// getMatches(null) matches every certificate, so exactly the one that was added must be
		// present.
		assertEquals(1, bc.getCertificates().getMatches(null).size());
	}
}
