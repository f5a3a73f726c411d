/*
 * Tests CAdES signatures made with a demo device's key. createSigner registers BouncyCastle and
 * makes the signer once, before all tests. sign builds arguments holding that signer and the
 * data's hash, plus the content when attached, then runs the CAdES builder and waits up to 30
 * seconds. assertVerifies checks the first signer's signature against the matching embedded
 * certificate, and checks the signing certificate V2 attribute. The tests cover attached and
 * detached containers, the entry validator with right and wrong data, and the V1 attribute for
 * SHA-1.
 */
package de.obvara.security.method.cms.signature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.demo.device.DemoDevice;
import de.obvara.security.device.demo.device.DemoDeviceProvider;
import de.obvara.security.method.cms.validation.CMSSignatureEntryValidator;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ByteArrayLocator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CAdES signatures, attached and detached, built by 063's CAdES builder with the demo device's
 * key; each verifies, and the validator finds changed data.
 */
class CAdESSigningTest {

	/**
	 * Set once by createSigner, then shared by every sign call. All signatures therefore use the
	 * same key and certificate.
	 */
	static ISigner signer;

	/**
	 * The data every signature covers. The validator test hashes it again and compares.
	 */
	static final byte[] DATA = "the signed data".getBytes(StandardCharsets.UTF_8);

	@BeforeAll
	static void createSigner() throws Exception {
		// The BouncyCastle provider is registered just once per JVM, since it may already have
		// been added.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		DemoDeviceProvider provider = new DemoDeviceProvider();
		provider.init();
		IArgs deviceArgs = Args.create();
		deviceArgs.put("id", "cades");
		DemoDevice device = provider.createInstance(deviceArgs);
		signer = device.createApplication(ISigner.class.getName(), Args.create());
	}

	/**
	 * Signs with SHA-256, the hash every test uses except the SHA-1 case.
	 */
	static CMSSignatureContainer sign(boolean attached) throws Exception {
		return sign(attached, "SHA-256");
	}

	static CMSSignatureContainer sign(boolean attached, String digest) throws Exception {
		IArgs args = Args.create();
		args.put(ISignatureContainerBuilder.ARG_SIGNER, signer);
		// Only the hash of DATA is handed in. For a detached container this hash is all the
		// builder gets to see.
		args.put(CommonCMSSignatureContainerBuilderFactory.ARG_HASH,
				DigestTools.createDigest(digest, MessageDigest.getInstance(digest).digest(DATA)));
		// Only an attached container gets the content locator. Without it the container holds the
		// signature but not the data.
		if (attached) {
			args.put(CommonCMSSignatureContainerBuilderFactory.ARG_CONTENT, new ByteArrayLocator(DATA, "data.txt"));
		}
		return CMSSignatureContainerBuilderFactoryCAdES.get().createInstance(args).run().get(30, TimeUnit.SECONDS);
	}

	static void assertVerifies(CMSSignedData cms) throws Exception {
		// Only the first signer is checked, and its certificate is looked up in the container by
		// its signer ID. This assumes the builder embeds that certificate.
		SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder certificate = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID())
				.iterator().next();
		assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
		// CAdES: the signing certificate is a signed attribute
		assertNotNull(info.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2));
	}

	@Test
	void attachedAndDetachedVerify() throws Exception {
		CMSSignatureContainer attached = sign(true);
		CMSSignedData cms = new CMSSignedData(attached.getEncoded());
		assertArrayEquals(DATA, (byte[]) cms.getSignedContent().getContent());
		assertVerifies(cms);

		CMSSignatureContainer detached = sign(false);
		cms = new CMSSignedData(detached.getEncoded());
		// A detached container holds no content. To verify it, DATA has to be handed in again as
		// CMSProcessableByteArray.
		assertNull(cms.getSignedContent());
		assertVerifies(new CMSSignedData(new CMSProcessableByteArray(DATA), detached.getEncoded()));

		// the signature validator: valid for the data's digest, invalid for other data
		CMSSignatureEntry entry = detached.getEntries().get(0);
		CMSSignatureEntryValidator validator = new CMSSignatureEntryValidator();
		// The validator compares the entry's signed digest with the one passed in. The digest of
		// DATA makes it valid; the digest of "other" makes it invalid, not an exception.
		assertTrue(validator.validate(entry, DigestTools.createDigest("SHA-256",
				MessageDigest.getInstance("SHA-256").digest(DATA)), new ValidationParameters()).isValid());
		assertTrue(validator.validate(entry, DigestTools.createDigest("SHA-256",
				MessageDigest.getInstance("SHA-256").digest("other".getBytes())), new ValidationParameters()).isInvalid());
		assertEquals(1, detached.getEntries().size());
	}

	@Test
	void sha1SignatureCarriesSigningCertificateV1() throws Exception {
		// SHA-1 is the one digest whose signing certificate goes into the V1 attribute (ESSCertID)
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(DATA), sign(false, "SHA-1").getEncoded());
		SignerInformation info = cms.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder certificate = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID())
				.iterator().next();
		assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate)));
		// With SHA-1, the signing certificate goes into the V1 attribute, not the V2 that
		// assertVerifies checks.
		assertNotNull(info.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificate));
	}
}
