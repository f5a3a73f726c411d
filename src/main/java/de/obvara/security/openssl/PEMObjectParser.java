/*
 * Turns one PEM object into a Java security object. The object is written back to text and read
 * again by PEMParser, and the parsed result is converted with the JCA converters. An encrypted key
 * is decrypted first, using the password provider, and is then converted like an unencrypted one.
 */
package de.obvara.security.openssl;

import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Decodes a PEM object into its Java form: an {@link java.security.cert.X509Certificate}, an
 * {@link java.security.cert.X509CRL}, a {@link KeyPair} for a private key (OpenSSL or PKCS#8,
 * encrypted ones with the password of the password provider; a PKCS#8 key without its public
 * half) or a {@link java.security.PublicKey}.
 */
public class PEMObjectParser {

	/**
	 * May be null. In that case only unencrypted objects can be parsed.
	 */
	private IPasswordProvider passwordProvider;

	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	/**
	 * The password is requested only when an encrypted object is found. A missing provider or a
	 * null secret leads to an IOException.
	 */
	protected char[] getPassword() throws IOException {
		Secret secret = passwordProvider == null ? null : passwordProvider.getPassword();
		if (secret == null) {
			throw new IOException("password required"); //$NON-NLS-1$
		}
		return secret.getChars();
	}

	/**
	 * The Java object of pemObject.
	 *
	 * @throws IOException
	 *             the object is malformed, or an encrypted key has no or a wrong password
	 */
	public Object parseObject(PemObject pemObject) throws IOException {
		// PEMParser reads text and picks the object type from the PEM header label, so the object
		// is written back to PEM text first.
		StringWriter text = new StringWriter();
		try (PemWriter writer = new PemWriter(text)) {
			writer.writeObject(pemObject);
		}
		Object parsed;
		try (PEMParser parser = new PEMParser(new StringReader(text.toString()))) {
			parsed = parser.readObject();
		}
		JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
		try {
			if (parsed instanceof X509CertificateHolder) {
				return new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) parsed);
			}
			if (parsed instanceof X509CRLHolder) {
				return new JcaX509CRLConverter().getCRL((X509CRLHolder) parsed);
			}
			// Decryption replaces parsed, so the PEMKeyPair check that follows converts the
			// decrypted pair. The order of these checks matters.
			if (parsed instanceof PEMEncryptedKeyPair) {
				parsed = ((PEMEncryptedKeyPair) parsed)
						.decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(getPassword()));
			}
			if (parsed instanceof PEMKeyPair) {
				return converter.getKeyPair((PEMKeyPair) parsed);
			}
			// The decrypted PKCS#8 key becomes a PrivateKeyInfo, which is handled by the next
			// check.
			if (parsed instanceof PKCS8EncryptedPrivateKeyInfo) {
				parsed = ((PKCS8EncryptedPrivateKeyInfo) parsed)
						.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().build(getPassword()));
			}
			if (parsed instanceof PrivateKeyInfo) {
				// A PrivateKeyInfo carries no public key here, so the public half of the KeyPair
				// is null.
				return new KeyPair(null, converter.getPrivateKey((PrivateKeyInfo) parsed));
			}
			if (parsed instanceof SubjectPublicKeyInfo) {
				return converter.getPublicKey((SubjectPublicKeyInfo) parsed);
			}
		} catch (GeneralSecurityException | OperatorCreationException | PKCSException e) {
			throw new IOException(e.getMessage(), e);
		}
		// Any other parsed type is returned as PEMParser produced it. A null result from the
		// parser is returned as null.
		return parsed;
	}

	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}
}
