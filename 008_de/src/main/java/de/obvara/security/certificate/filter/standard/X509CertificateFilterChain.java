/*
 * Combines a required primary filter with an optional fallback filter, and a certificate passes
 * only when both accept it. A missing fallback is replaced by a NullSelector that accepts
 * everything, so after construction both members are non-null. Each selector-attribute getter
 * prefers the primary's value when the primary is an IX509CertificateSelector and returns
 * non-null. Otherwise it returns whatever the fallback yields if the fallback is a selector, and
 * null if not. Non-repudiation is reported when either member reports it.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;

import java.math.BigInteger;
import java.security.cert.X509CertSelector;

import javax.security.auth.x500.X500Principal;

/**
 * Filter implementation combining several filters. A certificate is accepted by
 * the chain, if it is accepted by all filters. The chain consists of an actual
 * selector and a fallback selector.
 */
public class X509CertificateFilterChain implements IX509CertificateSelector,
		IX509CertificateFilter {

	/**
	 * A filter that accepts every certificate
	 */
	private final static class NullSelector implements IX509CertificateFilter {
		/**
		 * Accepting every certificate makes the fallback check in accept a no-op when no fallback
		 * was given.
		 */
		public boolean accept(IX509Certificate certificate) {
			return true;
		}

		/**
		 * Returning false means this placeholder never turns on the chain's non-repudiation flag.
		 */
		public boolean isX509NonRepudiation() {
			return false;
		}
	}

	/**
	 * Checked first in accept and in every getter; the constructor guarantees it is non-null.
	 */
	private final IX509CertificateFilter selector;

	/**
	 * Not final because the constructor may swap a null argument for a NullSelector.
	 */
	private IX509CertificateFilter fallbackSelector;

	public X509CertificateFilterChain(IX509CertificateFilter selector,
			IX509CertificateFilter fallbackSelector) {
		// A null primary is rejected with IllegalStateException rather than
		// IllegalArgumentException.
		if (selector == null) {
			throw new IllegalStateException("selector may not be null");
		}
		this.selector = selector;
		this.fallbackSelector = fallbackSelector;
		// After this step the fallback is never null, so the accept and isX509NonRepudiation calls
		// on it need no null checks.
		if (this.fallbackSelector == null) {
			this.fallbackSelector = new NullSelector();
		}
	}

	@Override
	public boolean accept(IX509Certificate certificate) {
		// The primary is asked first; if it rejects, the fallback is not called at all.
		if (!getSelector().accept(certificate)) {
			return false;
		}
		if (!getFallbackSelector().accept(certificate)) {
			return false;
		}
		return true;
	}

	public String getAlias() {
		// Example: the primary's alias is null and the fallback's alias is "a", so "a" is
		// returned. If the fallback is the NullSelector, which is not a selector, the result is
		// null.
		if (getSelector() instanceof IX509CertificateSelector) {
			if (((IX509CertificateSelector) getSelector()).getAlias() != null) {
				return ((IX509CertificateSelector) getSelector()).getAlias();
			}
		}
		// The fallback's value is returned as is, even when it is null; there is no further
		// source.
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getAlias();
		}
		return null;
	}

	public IX509CertificateFilter getFallbackSelector() {
		return fallbackSelector;
	}

	/**
	 * Follows the same precedence as getAlias: a non-null issuer from the primary wins, then the
	 * fallback's issuer.
	 */
	public X500Principal getIssuer() {
		if (getSelector() instanceof IX509CertificateSelector) {
			if (((IX509CertificateSelector) getSelector()).getIssuer() != null) {
				return ((IX509CertificateSelector) getSelector()).getIssuer();
			}
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getIssuer();
		}
		return null;
	}

	public String getSecurityApplication() {
		if (getSelector() instanceof IX509CertificateSelector) {
			if (((IX509CertificateSelector) getSelector())
					.getSecurityApplication() != null) {
				return ((IX509CertificateSelector) getSelector())
						.getSecurityApplication();
			}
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
		if (getSelector() instanceof IX509CertificateSelector) {
			if (((IX509CertificateSelector) getSelector()).getSerialNumber() != null) {
				return ((IX509CertificateSelector) getSelector())
						.getSerialNumber();
			}
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSerialNumber();
		}
		return null;
	}

	public X500Principal getSubject() {
		if (getSelector() instanceof IX509CertificateSelector) {
			if (((IX509CertificateSelector) getSelector()).getSubject() != null) {
				return ((IX509CertificateSelector) getSelector()).getSubject();
			}
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSubject();
		}
		return null;
	}

	public byte[] getSubjectKeyIdentifier() {
		if (getSelector() instanceof IX509CertificateSelector) {
			if (((IX509CertificateSelector) getSelector())
					.getSubjectKeyIdentifier() != null) {
				return ((IX509CertificateSelector) getSelector())
						.getSubjectKeyIdentifier();
			}
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getSubjectKeyIdentifier();
		}
		return null;
	}

	public String getTrustedApplication() {
		if (getSelector() instanceof IX509CertificateSelector) {
			if (((IX509CertificateSelector) getSelector())
					.getTrustedApplication() != null) {
				return ((IX509CertificateSelector) getSelector())
						.getTrustedApplication();
			}
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.getTrustedApplication();
		}
		return null;
	}

	/**
	 * A null Boolean means no value. Boolean.FALSE from the primary is non-null, so it wins over a
	 * TRUE from the fallback.
	 */
	public Boolean hasPrivateKey() {
		if (getSelector() instanceof IX509CertificateSelector) {
			if (((IX509CertificateSelector) getSelector()).hasPrivateKey() != null) {
				return ((IX509CertificateSelector) getSelector())
						.hasPrivateKey();
			}
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.hasPrivateKey();
		}
		return null;
	}

	public Boolean isPrivateKeyAccessible() {
		if (getSelector() instanceof IX509CertificateSelector) {
			if (((IX509CertificateSelector) getSelector())
					.isPrivateKeyAccessible() != null) {
				return ((IX509CertificateSelector) getSelector())
						.isPrivateKeyAccessible();
			}
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.isPrivateKeyAccessible();
		}
		return null;
	}

	/**
	 * Follows the same rule as hasPrivateKey: a non-null answer from the primary is final, even if
	 * it is FALSE.
	 */
	public Boolean isTrusted() {
		if (getSelector() instanceof IX509CertificateSelector) {
			if (((IX509CertificateSelector) getSelector()).isTrusted() != null) {
				return ((IX509CertificateSelector) getSelector()).isTrusted();
			}
		}
		if (getFallbackSelector() instanceof IX509CertificateSelector) {
			return ((IX509CertificateSelector) getFallbackSelector())
					.isTrusted();
		}
		return null;
	}

	public boolean isX509NonRepudiation() {
		// Either member can make the whole chain require non-repudiation.
		if (getSelector().isX509NonRepudiation()) {
			return true;
		}
		if (getFallbackSelector().isX509NonRepudiation()) {
			return true;
		}
		return false;
	}

	/**
	 * Always returns null, so a chain yields no JDK X509CertSelector.
	 */
	public X509CertSelector toJavaSelector() {
		return null;
	}
}
