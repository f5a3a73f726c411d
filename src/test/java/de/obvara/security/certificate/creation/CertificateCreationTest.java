/*
 * Creates certificates through X509PublicKeyCertificateCreator, configured once by setters and
 * once through X509PublicKeyCertificateCreatorFactory from named arguments. It reads them back
 * through CertificateTools and X509ExtensionFactory. Setters and addExtension calls come before
 * createEntity(), which returns the key and certificate pair. Extension values made by a typed
 * extension class are passed with their OID to the factory, which is expected to return the same
 * typed class.
 */
package de.obvara.security.certificate.creation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.extension.IX509Extension;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A certificate made with the creation classes is read back through CertificateTools.
 */
class CertificateCreationTest {

	@BeforeAll
	static void installProvider() {
		new BouncyCastleProviderInstaller().install();
	}

	@Test
	void createdCertificateReadsBack() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();

		// No issuer is set; the result is expected to be self-signed, and the verify call below
		// checks it against the pair's own public key.
		X509PublicKeyCertificateCreator creator = new X509PublicKeyCertificateCreator();
		creator.setKeyPair(keyPair);
		creator.setName("Test CA");
		creator.setOrganization("Acme");
		// The CA flag together with keyCertSign makes isCA true and isEndUserCertificate false.
		creator.addExtension(new X509ExtensionBasicConstraints(true));
		creator.addExtension(new X509ExtensionKeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		// The identifier is computed from the public key and later compared byte for byte with the
		// one read back.
		X509ExtensionSubjectKeyIdentifier ski = new X509ExtensionSubjectKeyIdentifier(keyPair.getPublic());
		creator.addExtension(ski);
		IX509PublicKeyCertificate certificate = creator.createEntity().getCertificate();

		assertTrue(CertificateTools.isSelfSigned(certificate));
		assertTrue(CertificateTools.isCA(certificate));
		assertFalse(CertificateTools.isEndUserCertificate(certificate));
		// The returned mask is the OR of both bits set on the creator.
		assertEquals(KeyUsage.keyCertSign | KeyUsage.cRLSign, CertificateTools.getKeyUsage(certificate));
		// getValue() is the encoded extension value, so it is parsed to reach the raw identifier
		// bytes.
		assertArrayEquals(SubjectKeyIdentifier.getInstance(ski.getValue()).getKeyIdentifier(),
				CertificateTools.getSubjectKeyIdentifier(certificate));
		assertTrue(CertificateTools.getSubjectLabel(certificate).contains("Test CA"));
		// verify throws if the signature does not match the key, so no assertion is needed.
		certificate.toJavaCertificate().verify(keyPair.getPublic());

		// the extension read back through the factory is the typed one
		IX509Extension keyUsage = X509ExtensionFactory.get().create(X509ExtensionKeyUsage.OID,
				new X509ExtensionKeyUsage(KeyUsage.keyCertSign).getValue());
		assertEquals(X509ExtensionKeyUsage.class, keyUsage.getClass());
	}

	@Test
	void factoryCertifiesTheGivenKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();

		// The key pair is given as an argument, so the certificate must certify that key. Both the
		// certificate's public key and the pair's private key are expected to equal the given
		// ones.
		X509PublicKeyCertificateCreator creator = FactoryTools.createInstance(X509PublicKeyCertificateCreatorFactory.class,
				Args.createNamed("commonName", "Own Key", "keyPair", keyPair));
		KeyCertificatePair pair = creator.createEntity();

		assertEquals(keyPair.getPublic(), pair.getCertificate().getPublicKey());
		assertEquals(keyPair.getPrivate(), pair.getPrivateKey());
		pair.getCertificate().toJavaCertificate().verify(keyPair.getPublic());
	}

	@Test
	void extendedKeyUsageReadsBackThroughTheFactory() {
		String timeStamping = KeyPurposeId.id_kp_timeStamping.getId();
		// One purpose OID goes in, and the same one-element list must come back.
		IX509Extension eku = X509ExtensionFactory.get().create(X509ExtensionExtendedKeyUsage.OID,
				new X509ExtensionExtendedKeyUsage(List.of(timeStamping)).getValue());
		// The factory returns the interface type, so a cast is needed to read the usage list.
		assertEquals(List.of(timeStamping), ((X509ExtensionExtendedKeyUsage) eku).getUsage());
	}
}
