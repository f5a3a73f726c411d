package de.obvara.security.certificate;

import de.obvara.security.certificate.common.StandardX509CertificateFactory;

/**
 * The global {@link IX509CertificateFactory}. Unless another one is set, it is a
 * {@link StandardX509CertificateFactory}.
 */
public class X509CertificateFactory {

	static private IX509CertificateFactory active;

	static synchronized public IX509CertificateFactory get() {
		if (active == null) {
			active = new StandardX509CertificateFactory();
		}
		return active;
	}

	static synchronized public void set(IX509CertificateFactory factory) {
		active = factory;
	}

	private X509CertificateFactory() {
	}
}
