package de.obvara.security.certificate.info;

import de.obvara.tools.expression.IStringEvaluator;

import java.util.Date;

/**
 * What is shown of a public key certificate: issuer, subject, validity.
 */
public interface IPublicKeyInfo {

	public X500SimpleName getIssuer();

	public Date getNotAfter();

	public Date getNotBefore();

	/**
	 * Resolves "issuer", "subject", "notBefore", "notAfter" for templates.
	 */
	public IStringEvaluator getStringResolver();

	public X500SimpleName getSubject();

	public boolean isSelfSigned();
}
