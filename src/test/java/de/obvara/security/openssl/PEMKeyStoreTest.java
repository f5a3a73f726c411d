/*
 * Exercises the "PEM" key store type of ObvaraProvider with PEM text written by BouncyCastle's
 * JcaPEMWriter. The helpers turn an object into PEM, optionally encrypted, load PEM text into a
 * fresh store, and create an identity whose certificate and private key serve as fixtures. The
 * tests cover a lone certificate, a lone encrypted key, a certificate followed by an OpenSSL or
 * PKCS#8 encrypted key in one text, and storing and reloading such stores. Throughout, an entry's
 * alias is the certificate subject, and the key comes back only with the right password.
 */
package de.obvara.security.openssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.identity.Identity;
import de.obvara.security.provider.ObvaraProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.Signature;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.PEMEncryptor;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.bouncycastle.util.io.pem.PemReader;
import org.junit.jupiter.api.Test;

/**
 * {@code .pem} key stores (008's PEMKeyStoreSpi through 044's PEMTools): a certificate and an
 * encrypted OpenSSL key of an identity made with 044's creators load; a wrong password gives no
 * key.
 */
class PEMKeyStoreTest {

	/**
	 * A null encryptor writes plain PEM, while a non-null one writes an encrypted block under the
	 * password already built into the encryptor.
	 */
	static String pem(Object object, PEMEncryptor encryptor) throws IOException {
		StringWriter text = new StringWriter();
		// The writer buffers its output, so it must be closed before the StringWriter is read, or
		// the text may be incomplete.
		try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
			writer.writeObject(object, encryptor);
		}
		return text.toString();
	}

	static KeyStore load(String pem) throws Exception {
		KeyStore store = KeyStore.getInstance("PEM", new ObvaraProvider());
		// The store is loaded with no password: the password for an encrypted key is given later
		// to getKey, and loading succeeds without it.
		store.load(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)), null);
		return store;
	}

	static Identity identity() throws Exception {
		// BouncyCastle is added only when absent, so every test can call identity() in any order.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		IArgs args = Args.create();
		// The nested "certificate" arguments give the subject name parts of the identity's
		// certificate.
		args.put("certificate", Args.createNamed("commonName", "PEM Test", "country", "DE"));
		return Identity.create("pemtest", args);
	}

	@Test
	void certificateAndEncryptedKeyLoad() throws Exception {
		Identity identity = identity();
		X509Certificate certificate = identity.getEntity().getCertificate().toJavaCertificate();
		PrivateKey key = identity.getEntity().getPrivateKey();

		KeyStore certificates = load(pem(certificate, null));
		String alias = certificates.aliases().nextElement();
		// The alias is the certificate's subject principal string.
		assertEquals(certificate.getSubjectX500Principal().toString(), alias);
		assertEquals(certificate, certificates.getCertificate(alias));
		// a certificate entry has no key
		assertNull(certificates.getKey(alias, null));

		// an OpenSSL key, encrypted with the password
		String encrypted = pem(key, new JcePEMEncryptorBuilder("AES-256-CBC").build("secret".toCharArray()));
		KeyStore keys = load(encrypted);
		alias = keys.aliases().nextElement();
		assertTrue(keys.isKeyEntry(alias));
		// The right password decrypts to a key equal to the original.
		assertEquals(key, keys.getKey(alias, "secret".toCharArray()));
		// A freshly loaded store is used, so the wrong password is tried on a key that has not
		// been decrypted before.
		KeyStore wrong = load(encrypted);
		// getKey returns null for a wrong password instead of throwing, unlike PEMTools.readObject
		// below.
		assertNull(wrong.getKey(wrong.aliases().nextElement(), "wrong".toCharArray()));
		// no password for an encrypted key
		assertThrows(IOException.class, () -> PEMTools.readObject(
				new PemReader(new java.io.StringReader(encrypted)).readPemObject(), null));
	}

	@Test
	void certificateWithEncryptedKeyInOneFileSigns() throws Exception {
		Identity identity = identity();
		X509Certificate certificate = identity.getEntity().getCertificate().toJavaCertificate();
		PrivateKey key = identity.getEntity().getPrivateKey();
		String openSSL = pem(key, new JcePEMEncryptorBuilder("AES-256-CBC").build("secret".toCharArray()));
		// The same key is written again as a PKCS#8 encrypted key with AES-256-CBC, the second
		// encrypted format the loop feeds to the store.
		String pkcs8 = pem(new JcaPKCS8Generator(key, new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC)
				.setPassword("secret".toCharArray()).build()).generate(), null);
		for (String encrypted : new String[] { openSSL, pkcs8 }) {
			// With the certificate first and the key second in one text, the store pairs them into
			// a single key entry under the certificate's alias.
			KeyStore store = load(pem(certificate, null) + encrypted);
			String alias = store.aliases().nextElement();
			assertEquals(certificate.getSubjectX500Principal().toString(), alias);
			assertTrue(store.isKeyEntry(alias));
			Signature signer = Signature.getInstance("SHA256withRSA");
			signer.initSign((PrivateKey) store.getKey(alias, "secret".toCharArray()));
			signer.update("data".getBytes(StandardCharsets.US_ASCII));
			Signature verifier = Signature.getInstance("SHA256withRSA");
			// The chain's first element is the certificate, so a successful verify shows the
			// decrypted key matches that certificate.
			verifier.initVerify(store.getCertificateChain(alias)[0]);
			verifier.update("data".getBytes(StandardCharsets.US_ASCII));
			assertTrue(verifier.verify(signer.sign()));
		}
	}

	@Test
	void keyEntryKeepsItsCertificateWhenStored() throws Exception {
		Identity identity = identity();
		X509Certificate certificate = identity.getEntity().getCertificate().toJavaCertificate();
		PrivateKey key = identity.getEntity().getPrivateKey();
		String encrypted = pem(key, new JcePEMEncryptorBuilder("AES-256-CBC").build("secret".toCharArray()));

		// a loaded certificate with its key, and a key entry set with its chain, are stored with
		// the certificate
		KeyStore loaded = load(pem(certificate, null) + encrypted);
		// KeyStore requires load before any other use, and load(null, null) gives an empty store.
		KeyStore set = KeyStore.getInstance("PEM", new ObvaraProvider());
		set.load(null, null);
		// The alias "signer" does not survive storing: the reload below finds the entry under the
		// subject alias instead.
		set.setKeyEntry("signer", key, "secret".toCharArray(), new Certificate[] { certificate });
		assertEquals(certificate, set.getCertificate("signer"));
		for (KeyStore store : new KeyStore[] { loaded, set }) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The store password is null here, yet the reload can still read the key with
			// "secret".
			store.store(out, null);
			// The stored output is read back as US-ASCII text, the same encoding the load helper
			// uses.
			KeyStore reloaded = load(out.toString(StandardCharsets.US_ASCII));
			String alias = reloaded.aliases().nextElement();
			assertEquals(certificate.getSubjectX500Principal().toString(), alias);
			assertEquals(certificate, reloaded.getCertificate(alias));
			assertTrue(reloaded.isKeyEntry(alias));
			assertEquals(key, reloaded.getKey(alias, "secret".toCharArray()));
		}
	}
}
