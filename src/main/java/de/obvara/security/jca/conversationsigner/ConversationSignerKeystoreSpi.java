/*
 * Presents a signer's certificate path as a read-only KeyStoreSpi holding exactly one key entry.
 * The alias is the decimal serial number of the first certificate in the path, computed on first
 * use and cached; every lookup compares against it and answers null or false for any other alias.
 * Certificates are converted to Java certificates on each request, and the store, set, delete and
 * load operations do nothing.
 */
package de.obvara.security.jca.conversationsigner;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.collection.SingleObjectEnumeration;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

/**
 * The keystore of a {@link ConversationSignerProvider}: one key entry, the signer's certificate
 * path under the serial number of its signing certificate, with a private key that only
 * {@link ConversationSignerSignatureSpi} accepts. Nothing can be stored.
 */
public class ConversationSignerKeystoreSpi extends KeyStoreSpi {

	/**
	 * The private key of the entry; a stand-in, signing goes through the signer.
	 */
	public interface PrivateKey extends java.security.PrivateKey {
	}

	private final ISigner signer;

	/**
	 * Computed once by getAlias and not refreshed afterwards.
	 */
	private String alias;

	public ConversationSignerKeystoreSpi(ISigner signer) {
		this.signer = signer;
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
		// nothing stored
	}

	@Override
	public Certificate engineGetCertificate(String alias) {
		if (!getAlias().equals(alias)) {
			return null;
		}
		try {
			return getCertificate().toJavaCertificate();
		} catch (CertificateException e) {
			// A conversion failure is reported as a missing certificate rather than thrown.
			return null;
		}
	}

	@Override
	public String engineGetCertificateAlias(Certificate cert) {
		// Matches by serial number only, in decimal: a certificate with serial 0x1F matches alias
		// "31"; the issuer is not compared.
		if (cert instanceof X509Certificate
				&& getAlias().equals(((X509Certificate) cert).getSerialNumber().toString())) {
			return getAlias();
		}
		return null;
	}

	@Override
	public Certificate[] engineGetCertificateChain(String alias) {
		if (!getAlias().equals(alias)) {
			return null;
		}
		// The chain keeps the signer's order, so index 0 is the certificate behind the alias; if
		// any element fails to convert, no partial chain is returned.
		IX509PublicKeyCertificate[] certs = signer.getCertificatePath();
		Certificate[] result = new Certificate[certs.length];
		try {
			for (int i = 0; i < certs.length; i++) {
				result[i] = certs[i].toJavaCertificate();
			}
		} catch (CertificateException e) {
			return null;
		}
		return result;
	}

	@Override
	public Date engineGetCreationDate(String alias) {
		return null;
	}

	@Override
	public Key engineGetKey(String alias, char[] password) {
		if (!getAlias().equals(alias)) {
			return null;
		}
		// The password is ignored; the key carries only the algorithm of the certificate's public
		// key, e.g. "RSA", and exposes no encoding or format.
		final String algorithm = getCertificate().getPublicKey().getAlgorithm();
		return new PrivateKey() {

			@Override
			public String getAlgorithm() {
				return algorithm;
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
	public void engineLoad(InputStream stream, char[] password) {
		// the entry comes from the signer
	}

	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert) {
		// nothing stored
	}

	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
		// nothing stored
	}

	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
		// nothing stored
	}

	@Override
	public int engineSize() {
		// Always one, even though entries cannot be added.
		return 1;
	}

	@Override
	public void engineStore(OutputStream stream, char[] password) {
		// nothing stored
	}

	private String getAlias() {
		if (alias == null) {
			alias = getCertificate().getSerialNumber().toString();
		}
		return alias;
	}

	private IX509PublicKeyCertificate getCertificate() {
		// An empty certificate path makes this throw ArrayIndexOutOfBoundsException.
		return signer.getCertificatePath()[0];
	}
}
