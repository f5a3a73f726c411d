/*
 * Creates a key and certificate, stores them in a PKCS#12 file, reads them back through
 * KeyStoreFacade into a KeystoreDevice signer, and signs content with PKCS7Signer. BouncyCastle's
 * CMS classes then parse the container, compare the embedded content and verify the signer
 * information against the original certificate. A second signing with the same PKCS7Signer
 * instance checks that signed attributes do not pile up across calls.
 */
package de.obvara.security.method.pkcs7;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreatorFactory;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.security.method.pkcs7.signing.PKCS7Signer;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureContainer;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A document is signed with the PKCS#7 signer through a signer of the key store device (key and
 * certificate in a PKCS#12 file); BouncyCastle verifies the signature.
 */
class PKCS7SignerTest {

	@Test
	void signatureOfKeystoreSignerVerifies(@TempDir Path dir) throws Exception {
		// The BouncyCastle provider is installed before any key or certificate is made.
		new BouncyCastleProviderInstaller().install();
		X509PublicKeyCertificateCreator creator = FactoryTools.createInstance(X509PublicKeyCertificateCreatorFactory.class,
				Args.createNamed("commonName", "PKCS7 Test"));
		// createEntity returns a private key and its certificate, made with the common name given
		// to the factory.
		KeyCertificatePair pair = creator.createEntity();
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		// Loading with a null stream initialises an empty key store that can then take entries.
		p12.load(null, null);
		// One key entry whose chain is just the created certificate; the same password protects
		// the entry and the file.
		p12.setKeyEntry("me", pair.getPrivateKey(), "secret".toCharArray(),
				new Certificate[] { pair.getCertificate().toJavaCertificate() });
		File file = dir.resolve("me.p12").toFile();
		try (OutputStream os = new FileOutputStream(file)) {
			p12.store(os, "secret".toCharArray());
		}
		// The file is read back through KeyStoreFacade rather than the in-memory KeyStore, so the
		// device works on what was actually stored.
		KeyStoreFacade keyStore = KeyStoreFacade.createPKCS12(new FileLocator(file));
		keyStore.load("secret".toCharArray());

		KeystoreDevice device = new KeystoreDeviceProvider().createInstance(
				Args.createNamed("id", "pkcs7", "certificateProvider", keyStore.getCertificateProvider()));
		// The file holds a single key entry, so the first key entity is the created certificate.
		IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) keyStore.getKeyEntities().next();
		// signerIdentifier selects the key entry and signerPassword unlocks it.
		ISigner signer = device.createApplication(ISigner.class.getName(),
				Args.createNamed("signerIdentifier", certificate, "signerPassword", "secret".toCharArray()));

		byte[] content = "the document to sign".getBytes(StandardCharsets.UTF_8);
		PKCS7Signer pkcs7Signer = new PKCS7Signer(DigestTools.createDigester("SHA-256"), signer);
		// With the document included, the content is encapsulated in the container, which is why
		// getSignedContent below holds the bytes.
		pkcs7Signer.setIncludeDocument(true);
		PKCS7SignatureContainer container = pkcs7Signer.sign(new ByteArrayInputStream(content));

		// The container's bytes are parsed as CMS signed data by BouncyCastle, apart from the
		// project's own verification classes.
		CMSSignedData signedData = new CMSSignedData(container.getBytes());
		assertArrayEquals(content, (byte[]) signedData.getSignedContent().getContent());
		assertEquals(1, signedData.getSignerInfos().size());
		SignerInformation signerInfo = signedData.getSignerInfos().getSigners().iterator().next();
		X509Certificate javaCertificate = pair.getCertificate().toJavaCertificate();
		// Verification uses the certificate from the original pair, not one read from the
		// container.
		assertTrue(signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(javaCertificate)));
		assertEquals(1, container.getSignatureEntries().size());

		// the same signer signs a second document with each signed attribute once
		signerInfo = new CMSSignedData(pkcs7Signer.sign(new ByteArrayInputStream(content)).getBytes())
				.getSignerInfos().getSigners().iterator().next();
		// Counts the messageDigest attributes of the second signature; exactly one means nothing
		// from the first call was carried over.
		assertEquals(1, signerInfo.getSignedAttributes().getAll(CMSAttributes.messageDigest).size());
		assertTrue(signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(javaCertificate)));
	}
}
