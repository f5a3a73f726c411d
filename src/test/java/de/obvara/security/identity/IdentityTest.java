/*
 * Tests that certificates made by the project's creators survive a round trip. Each certificate is
 * encoded, then read back through X509CertificateFactory. One test makes an Identity from nested
 * certificate arguments and checks its subject, signature, key usage and key store. The other
 * builds a creator through its factory with "ca" and "tsa" types, and checks that these turn into
 * the expected extensions. The BouncyCastle provider is installed once before both tests.
 */
package de.obvara.security.identity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreator;
import de.obvara.security.certificate.creation.X509PublicKeyCertificateCreatorFactory;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.ByteArrayInputStream;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Certificates and identities made with 044's creators and read back through
 * X509CertificateFactory.
 */
class IdentityTest {

	@BeforeAll
	static void installProvider() {
		new BouncyCastleProviderInstaller().install();
	}

	@Test
	void identityCertificateReadsBackThroughFactory() throws Exception {
		IArgs args = Args.create();
		// The certificate's subject fields sit under the "certificate" key as a nested argument
		// set. "identitytest" is the name that becomes the key store alias.
		args.put("certificate", Args.createNamed("commonName", "Identity Test", "organization", "Obvara", "country", "DE"));
		Identity identity = Identity.create("identitytest", args);

		IX509PublicKeyCertificate created = identity.getEntity().getCertificate();
		IX509PublicKeyCertificate read = X509CertificateFactory.get()
				.createPublicKeyCertificate(new ByteArrayInputStream(created.getEncoded()));

		// The subject label joins common name and organization with ", ". The country is left out.
		assertEquals("Identity Test, Obvara", CertificateTools.getSubjectLabel(read));
		// Subject equals issuer, because the identity's certificate is self-signed.
		assertEquals(read.getSubjectX500Principal(), read.getIssuerX500Principal());
		assertEquals(2048, read.getKeyBitSize());
		// self-signed with SHA-256: the signature verifies with the certificate's own key
		X509Certificate java = read.toJavaCertificate();
		assertEquals("1.2.840.113549.1.1.11", java.getSigAlgOID());
		java.verify(read.getPublicKey());
		// default key usage digitalSignature | dataEncipherment
		assertTrue(java.getKeyUsage()[0]);
		assertTrue(java.getKeyUsage()[3]);
		// the key store holds key and certificate under the identity's name
		assertArrayEquals(created.getEncoded(), identity.getKeyStore().getCertificate("identitytest").getEncoded());
		// The private key opens with the identity's secret as password. A null result would mean
		// the secret does not match or the alias is missing.
		assertNotNull(identity.getKeyStore().getKey("identitytest", identity.getSecret().getChars()));
	}

	@Test
	void creatorFactoryTypesBecomeExtensions() throws Exception {
		// The "type" list is turned into extensions: "ca" into basic constraints and keyCertSign,
		// "tsa" into the timeStamping extended key usage.
		IArgs args = Args.createNamed("commonName", "CA", "type", Arrays.asList("ca", "tsa"));
		X509PublicKeyCertificateCreator creator = FactoryTools.createInstance(X509PublicKeyCertificateCreatorFactory.class,
				args);
		KeyCertificatePair pair = creator.createEntity();
		X509Certificate java = X509CertificateFactory.get()
				.createPublicKeyCertificate(new ByteArrayInputStream(pair.getCertificate().getEncoded()))
				.toJavaCertificate();

		// Java returns Integer.MAX_VALUE for a CA certificate with no path length limit. For a
		// certificate that is no CA it would return -1.
		assertEquals(Integer.MAX_VALUE, java.getBasicConstraints());
		assertTrue(java.getKeyUsage()[5], "keyCertSign");
		assertTrue(java.getExtendedKeyUsage().contains("1.3.6.1.5.5.7.3.8"), "timeStamping");
		assertTrue(java.getCriticalExtensionOIDs().contains("2.5.29.37"));
		// the private key of the pair signs what the certificate's key verifies
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(pair.getPrivateKey());
		signature.update(new byte[] { 1, 2, 3 });
		byte[] value = signature.sign();
		signature.initVerify(java.getPublicKey());
		signature.update(new byte[] { 1, 2, 3 });
		assertTrue(signature.verify(value));
	}
}
