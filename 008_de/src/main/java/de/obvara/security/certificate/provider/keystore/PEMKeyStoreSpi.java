/*
 * Keeps a key store of at most one entry, backed by one PEM object that holds either a certificate
 * or a private key. engineLoad reads every PEM object from a stream, keeps a private key in
 * preference to other data and names the entry after the first certificate's subject. The two
 * setters replace the entry and rebuild the PEM object at once; a build failure is kept until
 * engineStore reports it. engineGetKey decodes the key from PEM on first use, with the password it
 * is given, and caches it.
 */
package de.obvara.security.certificate.provider.keystore;

import de.obvara.security.openssl.PEMCertificateGenerator;
import de.obvara.security.openssl.PEMPrivateKeyGenerator;
import de.obvara.security.openssl.PEMTools;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.locator.StreamLocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemObjectGenerator;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Spi implementation for reading and writing PEM <code>KeyStore</code>s.
 */
public class PEMKeyStoreSpi extends KeyStoreSpi {
	/*
	 * key
	 */
	private String alias;

	/**
	 * The entry's certificate; for a key entry this is the first chain element, and engineStore
	 * writes it ahead of the key.
	 */
	private X509Certificate certificate;

	/*
	 * PEM byte data
	 */
	private PemObject pemObject;

	/**
	 * Holds the failure from the last PEM build in a setter, so engineStore throws it as an
	 * IOException; a later successful build clears it.
	 */
	private PemGenerationException generationException;

	/**
	 * Filled either by engineSetKeyEntry or lazily by engineGetKey; privateKeyPassword is the
	 * password it was set or decoded with.
	 */
	private PrivateKey privateKey;

	private char[] privateKeyPassword;

	@Override
	public Enumeration<String> engineAliases() {
		return new Enumeration<String>() {
			// The flag is captured when the enumeration is created, so it yields at most one
			// alias.
			boolean hasNext = alias != null;

			@Override
			public boolean hasMoreElements() {
				return hasNext;
			}

			@Override
			public String nextElement() {
				if (hasNext) {
					hasNext = false;
					return alias;
				}
				throw new NoSuchElementException();
			}
		};
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return this.alias != null && this.alias.equals(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		// A null alias also matches, so engineGetCertificate(null) returns the held certificate.
		if (alias == null || alias.equals(this.alias)) {
			return certificate;
		}
		return null;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		if (cert.equals(certificate)) {
			return alias;
		}
		return null;
	}

	public Certificate[] engineGetCertificateChain(String alias) {
		Certificate certificate = engineGetCertificate(alias);
		if (certificate != null) {
			return new Certificate[] { certificate };
		}
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		if (engineContainsAlias(alias)) {
			// Decoding happens once: on an IOException privateKey stays null and the method
			// returns null.
			if (privateKey == null && isPrivateKey()) {
				try {
					privateKey = ((KeyPair) PEMTools.readObject(pemObject,
							new ConstantPasswordProvider(password)))
							.getPrivate();
					privateKeyPassword = password;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (privateKey != null) {
				// Example: after decoding with password "a", a call with "b" throws, while a key
				// set with a null password is returned for any password.
				if (privateKeyPassword != null
						&& !Arrays.equals(privateKeyPassword, password)) {
					throw new IllegalArgumentException("wrong password");
				}
				return privateKey;
			}
		}
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return engineContainsAlias(alias) && !isPrivateKey();
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		if (engineContainsAlias(alias)) {
			return isPrivateKey();
		}
		return false;
	}

	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException {
		if (stream == null) {
			return;
		}
		// A file may hold a certificate and its private key: each PEM object is read, the key is
		// kept and the first certificate names the entry.
		PemReader reader = new PemReader(new StreamLocator(stream, "data", "pem").getReader());
		PemObject key = null;
		// Each object read becomes the current PEM object in turn. Without a key, the last object
		// read stays current; with a key, the key is restored below.
		for (PemObject object; (object = reader.readPemObject()) != null;) {
			setPemObject(object);
			if (isPrivateKey()) {
				key = object;
			} else {
				// A null password provider is passed because non-key objects such as certificates
				// are read here.
				Object data = PEMTools.readObject(pemObject, null);
				if (certificate == null && data instanceof X509Certificate) {
					certificate = (X509Certificate) data;
				}
			}
		}
		if (key != null) {
			setPemObject(key);
		}
		// When no certificate was found, the alias falls back to the current time in milliseconds.
		if (certificate instanceof X509Certificate) {
			alias = ((X509Certificate) certificate).getSubjectX500Principal()
					.toString();
		} else {
			// use a time based alias for unknown PEM files
			alias = String.valueOf(System.currentTimeMillis());
		}
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {
		if (!(cert instanceof X509Certificate)) {
			throw new IllegalArgumentException("cert");
		}
		this.alias = alias;
		certificate = (X509Certificate) cert;
		privateKey = null;
		privateKeyPassword = null;
		try {
			// On failure a CERTIFICATE object with no content is kept, so the entry still counts
			// as a certificate entry.
			pemObject = new PEMCertificateGenerator(certificate).generate();
			generationException = null;
		} catch (PemGenerationException e) {
			generationException = e;
			pemObject = new PemObject("CERTIFICATE", null);
		}
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
	}

	@Override
	public void engineSetKeyEntry(String alias, Key privateKey,
			char[] password, Certificate[] chain) {
		this.alias = alias;
		this.certificate = chain != null && chain.length > 0
				&& chain[0] instanceof X509Certificate ? (X509Certificate) chain[0] : null;
		this.privateKey = (PrivateKey) privateKey;
		this.privateKeyPassword = password;
		try {
			// The key is written encrypted with DES-EDE3-CBC under the entry password, using a
			// fresh SecureRandom. On failure an RSA PRIVATE KEY placeholder keeps the entry a key
			// entry.
			pemObject = new PEMPrivateKeyGenerator(this.privateKey,
					"DES-EDE3-CBC", privateKeyPassword,
					new SecureRandom()).generate();
			generationException = null;
		} catch (PemGenerationException e) {
			generationException = e;
			pemObject = new PemObject("RSA PRIVATE KEY", null);
		}
	}

	@Override
	public int engineSize() {
		return 1;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password)
			throws IOException {
		if (generationException != null) {
			throw new IOException(generationException);
		}
		PemWriter writer = new PemWriter(new OutputStreamWriter(stream));
		// Only key entries write the certificate separately; for a certificate entry pemObject
		// already is the certificate, so it is not written twice.
		if (certificate != null && isPrivateKey()) {
			writer.writeObject(new PEMCertificateGenerator(certificate).generate());
		}
		writer.writeObject(new PemObjectGenerator() {
			@Override
			public PemObject generate() throws PemGenerationException {
				return pemObject;
			}
		});
		// Flushed rather than closed, so the caller's stream stays open.
		writer.flush();
	}

	protected PemObject getPemObject() {
		return pemObject;
	}

	protected boolean isPrivateKey() {
		if (getPemObject() == null) {
			return false;
		}
		// These OpenSSL types and the encrypted PKCS#8 key count as key entries. Types such as
		// "PRIVATE KEY" are treated as non-key data.
		return "RSA PRIVATE KEY".equals(getPemObject().getType())
				|| "DSA PRIVATE KEY".equals(getPemObject().getType())
				|| "EC PRIVATE KEY".equals(getPemObject().getType())
				|| "ENCRYPTED PRIVATE KEY".equals(getPemObject().getType());
	}

	protected void setPemObject(PemObject pemObject) {
		this.pemObject = pemObject;
	}

}
