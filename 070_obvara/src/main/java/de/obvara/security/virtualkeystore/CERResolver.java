/*
 * Loads one X.509 certificate with the shared certificate factory from the file that its path
 * resolves to, and keeps it for later calls.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.tools.stream.StreamTools;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Resolving of a "*.cer" file to an {@link IX509Certificate}.
 * 
 */
public class CERResolver extends CommonResolver implements ICertificateResolver {

	@XmlTransient
	private IX509Certificate certificate;

	public CERResolver() {
		super();
	}

	public CERResolver(String path) {
		super(path);
	}

	/**
	 * Synchronized so concurrent callers load once; if loading throws, the cache stays empty and
	 * the next call reads the file again.
	 */
	public synchronized IX509Certificate getCertificate() throws IOException,
			GeneralSecurityException {
		if (certificate == null) {
			certificate = loadCertificate();
		}
		return certificate;
	}

	protected IX509Certificate loadCertificate() throws IOException,
			GeneralSecurityException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(getResolvedFile());
			return X509CertificateFactory.get().createCertificate(in);
		} finally {
			// Runs whether or not parsing throws, so the stream is always released.
			StreamTools.close(in);
		}
	}

}
