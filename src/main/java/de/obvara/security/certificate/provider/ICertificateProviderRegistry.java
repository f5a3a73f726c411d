package de.obvara.security.certificate.provider;

/**
 * A place where certificate providers are registered, so that they take part in the global
 * certificate lookup ({@link CertificateProvider}).
 */
public interface ICertificateProviderRegistry {

	public void registerCertificateProvider(ICertificateProvider provider);

	public void unregisterCertificateProvider(ICertificateProvider provider);
}
