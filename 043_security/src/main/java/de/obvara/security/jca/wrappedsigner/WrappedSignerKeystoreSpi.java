/*
 * Presents one ISigner as a read-only, single-entry JCA key store. The alias is the decimal serial
 * number of the first certificate in the signer's path, the chain is that whole path converted to
 * Java certificates, and the key is a shared placeholder with no key material. A Signature built
 * by WrappedSignerSignatureSpi accepts only that placeholder in initSign, so signing goes through
 * the signer rather than a real private key. Loading, storing, setting and deleting entries leave
 * the store unchanged. Every alias lookup first resolves the alias, which needs a non-empty
 * certificate path.
 */
package de.obvara.security.jca.wrappedsigner;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.collection.SingleObjectEnumeration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * This (dynamic) keystore exports a single signing key certificate and protects
 * the related private key.
 * <p>
 */
public class WrappedSignerKeystoreSpi extends KeyStoreSpi {

	/**
	 * A sentinel, signalling a private key that may only be used to sign
	 * content.
	 * <p>
	 * This matches to {@link WrappedSignerSignatureSpi#engineInitSign(PrivateKey)}.
	 */
	public interface PrivateKey extends java.security.PrivateKey {
	}

	/**
	 * Every store shares this one instance. It reports RSA but returns null for both encoding and
	 * format, so it carries no key bytes and only marks the key entry.
	 */
	private static final PrivateKey privateKey = new PrivateKey() {

		@Override
		public String getAlgorithm() {
			return "RSA";
		}

		@Override
		public byte[] getEncoded() {
			return null;
		}

		@Override
		public String getFormat() {
			return null;
		}
	};

	private ISigner signer;

	private String alias;

	public WrappedSignerKeystoreSpi(ISigner signer) {
		this.signer = signer;
		// The signer is stored before the check, but construction still fails with
		// IllegalArgumentException when the signer is not on basic level; a null signer fails here
		// with NullPointerException.
		if (!signer.isBasic()) {
			throw new IllegalArgumentException("signer must be on basic level");
		}
	}

	@Override
	public Enumeration<String> engineAliases() {
		return new SingleObjectEnumeration<String>(getAlias());
	}

	@Override
	public boolean engineContainsAlias(String alias) {
		return getAlias().equals(alias);
	}

	@Override
	public void engineDeleteEntry(String alias) {
		// nothing to do
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		if (getAlias().equals(alias)) {
			try {
				return getCertificate().toJavaCertificate();
			} catch (CertificateException e) {
				// A certificate that cannot be converted yields null, the same as an unknown
				// alias.
				return null;
			}
		}
		return null;
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		// Matching uses the serial number alone. A certificate whose serial, written in decimal,
		// equals the alias gets that alias; any other certificate, including a non-X.509 one, gets
		// null.
		if (cert instanceof X509Certificate) {
			String serial = ((X509Certificate) cert).getSerialNumber()
					.toString();
			if (getAlias().equals(serial)) {
				return serial;
			}
		}
		return null;
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		if (getAlias().equals(alias)) {
			IX509PublicKeyCertificate[] certs = signer
					.getCertificatePath();
			Certificate[] result = new Certificate[certs.length];
			try {
				for (int i = 0; i < certs.length; i++) {
					result[i] = certs[i].toJavaCertificate();
				}
				return result;
			} catch (CertificateException e) {
				// One failed conversion discards the whole chain and returns null rather than a
				// partial array.
				return null;
			}
		}
		return null;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		// The password is ignored, so the matching alias always gets the placeholder key.
		if (getAlias().equals(alias)) {
			return privateKey;
		}
		return null;
	}

	@Override
	public boolean engineIsCertificateEntry(String alias) {
		return false;
	}

	@Override
	public boolean engineIsKeyEntry(String alias) {
		return getAlias().equals(alias);
	}

	@Override
	public void engineLoad(InputStream stream, char[] password)
			throws IOException, NoSuchAlgorithmException, CertificateException {
		// nothing to do
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert)
	{
		// nothing to do
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key,
			Certificate[] chain) {
		// nothing to do
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password,
			Certificate[] chain) {
		// nothing to do
	}

	@Override
	public int engineSize() {
		// Always reports one entry, whatever has been set or deleted.
		return 1;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) {
		// nothing to do
	}

	private String getAlias() {
		// Computed on first use and then cached; for a serial number of 0x1F the alias is "31".
		if (alias == null) {
			alias = getCertificate().getSerialNumber().toString();
		}
		return alias;
	}
	
	private IX509PublicKeyCertificate getCertificate() {
		// The first certificate of the path serves as the store's single certificate. An empty
		// path throws ArrayIndexOutOfBoundsException, so every alias-based call requires at least
		// one certificate.
		return signer.getCertificatePath()[0];
	}

}
