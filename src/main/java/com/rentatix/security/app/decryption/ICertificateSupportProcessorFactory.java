package com.rentatix.security.app.decryption;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.factory.IFactory;

/**
 * A processor factory that tells which certificates its processors can work with (e.g. the
 * decryption certificates on the inserted cards).
 */
public interface ICertificateSupportProcessorFactory<P> extends IFactory<P> {

	public ICertificateProvider getAvailableCertificates();
}
