package de.obvara.security.certificate.filter;

/**
 * The kind of service a certificate lookup is for; it can restrict the lookup to trusted
 * certificates (no downloaded or unverified ones).
 */
public interface IServiceTypeSelector {

	public boolean isTrustedOnly();
}
