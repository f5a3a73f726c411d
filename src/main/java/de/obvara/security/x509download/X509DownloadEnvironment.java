package de.obvara.security.x509download;

import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProvider;

/**
 * The settings of certificate downloads (e.g. of issuer certificates): whether certificates are
 * downloaded at all, the provider doing it, and whether downloaded certificates are stored in
 * the certificate library. Downloads are off until switched on.
 */
public class X509DownloadEnvironment {

	private static final X509DownloadEnvironment Instance = new X509DownloadEnvironment();

	static public X509DownloadEnvironment get() {
		return Instance;
	}

	private boolean downloadCertificates;

	private boolean storeDownloadedCertificates;

	private ICertificateProvider provider = new CompositeCertificateProvider();

	public synchronized ICertificateProvider getProvider() {
		return provider;
	}

	public synchronized boolean isDownloadCertificates() {
		return downloadCertificates;
	}

	public synchronized boolean isStoreDownloadedCertificates() {
		return storeDownloadedCertificates;
	}

	public synchronized void setDownloadCertificates(boolean downloadCertificates) {
		this.downloadCertificates = downloadCertificates;
	}

	public synchronized void setProvider(ICertificateProvider provider) {
		this.provider = provider == null ? new CompositeCertificateProvider() : provider;
	}

	public synchronized void setStoreDownloadedCertificates(boolean storeDownloadedCertificates) {
		this.storeDownloadedCertificates = storeDownloadedCertificates;
	}

}
