package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.keystore.IKeyStoreOutlet;
import de.obvara.security.keystore.KeyStoreOutlet;
import de.obvara.tools.stream.StreamTools;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Provides an X509 certificate (public key certificate) from a PKCS#7 keystore.
 */
public class PKCS7Resolver extends CommonResolver implements
		ICertificateResolver {

	@XmlElement(name = "alias")
	private String alias;

	@XmlTransient
	private IX509Certificate certificate;

	public PKCS7Resolver() {
		super();
	}

	public PKCS7Resolver(String file, String alias) {
		super(file);
		this.alias = alias;
	}

	public IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		// The certificate is loaded once and then cached. A null result is not cached, so a
		// missing store or alias is looked up again on every call.
		if (certificate == null) {
			certificate = loadCertificate();
		}
		return certificate;
	}

	protected IX509Certificate loadCertificate()
			throws GeneralSecurityException, IOException {
		java.security.KeyStore keyStore = null;
		// A registered keystore outlet supplies the store. Without one, the file is read directly
		// through the "obvara" provider, and getInstance throws if that provider is not
		// installed.
		IKeyStoreOutlet outlet = KeyStoreOutlet.get();
		if (outlet == null) {
			keyStore = KeyStore.getInstance("PKCS#7", "obvara");
			FileInputStream in = new FileInputStream(getResolvedFile());
			try {
				keyStore.load(in, null);
			} finally {
				StreamTools.close(in);
			}
		} else {
			keyStore = outlet.lookupKeyStore(getResolvedFile(), "PKCS#7");
		}
		if (keyStore == null) {
			return null;
		}
		X509Certificate x509Certificate = (X509Certificate) keyStore
				.getCertificate(alias);
		return CertificateTools.wrapJDKCert(x509Certificate);
	}
}
