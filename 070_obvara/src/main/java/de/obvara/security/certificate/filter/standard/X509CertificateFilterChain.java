/*
 * Combines two filters so that a certificate passes only when both accept it, while the
 * selector-style getters report the first filter's criterion and fall back to the second's. Both
 * filters are held for the object's lifetime, and they must be non-null for accept and
 * isX509NonRepudiation, which call them without a null check. Each getter follows the same
 * pattern: it asks the primary filter if that filter is a selector and its value is non-null,
 * otherwise it asks the fallback if that is a selector, and otherwise it returns null.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;

import java.math.BigInteger;
import java.security.cert.X509CertSelector;

import javax.security.auth.x500.X500Principal;

public class X509CertificateFilterChain implements IX509CertificateSelector,
		IX509CertificateFilter {

	/**
	 * Primary filter; its selector values take precedence over the fallback's whenever they are
	 * non-null.
	 */
	private IX509CertificateFilter selector;

	/**
	 * Second filter; it must also accept the certificate, and it supplies selector values the
	 * primary lacks.
	 */
	private IX509CertificateFilter fallbackSelector;

	public X509CertificateFilterChain(IX509CertificateFilter selector,
			IX509CertificateFilter fallbackSelector) {
		super();
		this.selector = selector;
		this.fallbackSelector = fallbackSelector;
	}

	/**
	 * The primary filter runs first; if it rejects, the fallback is never called, so any cost of
	 * the fallback is paid only for certificates the primary accepted.
	 */
	public boolean accept(IX509Certificate certificate) {
		if (!getSelector().accept(certificate)) {
			return false;
		}
		if (!getFallbackSelector().accept(certificate)) {
			return false;
		}
		return true;
	}

	/**
	 * Example of the pattern all the getters below share: if the primary is a selector whose alias
	 * is null and the fallback is a selector with alias "a", "a" is returned; if the primary is a
	 * plain filter, the fallback's value is returned even when it is null.
	 */
	public String getAlias() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector()).getAlias() != null) {
			return ((IX509CertificateSelector) getSelector()).getAlias();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getAlias();
		}
		return null;
	}

	public IX509CertificateFilter getFallbackSelector() {
		return fallbackSelector;
	}

	public X500Principal getIssuer() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector()).getIssuer() != null) {
			return ((IX509CertificateSelector) getSelector()).getIssuer();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getIssuer();
		}
		return null;
	}

	public String getSecurityApplication() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector())
						.getSecurityApplication() != null) {
			return ((IX509CertificateSelector) getSelector())
					.getSecurityApplication();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSecurityApplication();
		}
		return null;
	}

	public IX509CertificateFilter getSelector() {
		return selector;
	}

	public BigInteger getSerialNumber() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector())
						.getSerialNumber() != null) {
			return ((IX509CertificateSelector) getSelector()).getSerialNumber();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSerialNumber();
		}
		return null;
	}

	public X500Principal getSubject() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector()).getSubject() != null) {
			return ((IX509CertificateSelector) getSelector()).getSubject();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSubject();
		}
		return null;
	}

	/**
	 * The array is returned exactly as the supplying filter gave it; this method makes no copy.
	 */
	public byte[] getSubjectKeyIdentifier() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector())
						.getSubjectKeyIdentifier() != null) {
			return ((IX509CertificateSelector) getSelector())
					.getSubjectKeyIdentifier();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSubjectKeyIdentifier();
		}
		return null;
	}

	public String getTrustedApplication() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector())
						.getTrustedApplication() != null) {
			return ((IX509CertificateSelector) getSelector())
					.getTrustedApplication();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getTrustedApplication();
		}
		return null;
	}

	public Boolean hasPrivateKey() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector()).hasPrivateKey() != null) {
			return ((IX509CertificateSelector) getSelector()).hasPrivateKey();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.hasPrivateKey();
		}
		return null;
	}

	public Boolean isTrusted() {
		if (getSelector() instanceof IX509CertificateSelector
				&& ((IX509CertificateSelector) getSelector()).isTrusted() != null) {
			return ((IX509CertificateSelector) getSelector()).isTrusted();
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.isTrusted();
		}
		return null;
	}

	/**
	 * Unlike accept, this is an OR: the requirement holds if either filter demands
	 * non-repudiation, and the fallback is asked only when the primary says no.
	 */
	public boolean isX509NonRepudiation() {
		if (getSelector().isX509NonRepudiation()) {
			return true;
		}
		if (getFallbackSelector().isX509NonRepudiation()) {
			return true;
		}
		return false;
	}

	public X509CertSelector toJavaSelector() {
		return null;
	}
}
