/*
 * Exposes an X.509 certificate's issuer, subject, validity dates and self-signed status as public
 * key info. Each value is read from the wrapped certificate on every call. The string resolver
 * maps a fixed set of expression names onto these same getters, so it always reflects the current
 * certificate.
 */
package de.obvara.security.certificate.info;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;

import java.util.Date;

/**
 * The {@link IPublicKeyInfo} of an X.509 certificate.
 */
public class X509PublicKeyInfo implements IPublicKeyInfo {

	private final IX509Certificate certificate;

	public X509PublicKeyInfo(IX509Certificate certificate) {
		super();
		this.certificate = certificate;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public X500SimpleName getIssuer() {
		// A new name object wrapping the issuer principal is built on each call.
		return new X500SimpleName(certificate.getIssuerX500Principal());
	}

	@Override
	public Date getNotAfter() {
		return certificate.getNotAfter();
	}

	@Override
	public Date getNotBefore() {
		return certificate.getNotBefore();
	}

	@Override
	public IStringEvaluator getStringResolver() {
		return new IStringEvaluator() {
			@Override
			public Object evaluate(String expression, IArgs args) {
				if ("issuer".equals(expression)) { //$NON-NLS-1$
					return getIssuer();
				}
				if ("subject".equals(expression)) { //$NON-NLS-1$
					return getSubject();
				}
				if ("notBefore".equals(expression)) { //$NON-NLS-1$
					return getNotBefore();
				}
				if ("notAfter".equals(expression)) { //$NON-NLS-1$
					return getNotAfter();
				}
				// Names are matched exactly and case-sensitively, args is ignored, and any other
				// expression yields null.
				return null;
			}
		};
	}

	@Override
	public X500SimpleName getSubject() {
		return new X500SimpleName(certificate.getSubjectX500Principal());
	}

	@Override
	public boolean isSelfSigned() {
		return CertificateTools.isSelfSigned(certificate);
	}
}
