/*
 * Stands in for a public key structure that carries no data: empty subject and issuer names, both
 * validity dates at the epoch, a new resolver per call, and never self-signed.
 */
package de.obvara.security.certificate.info;

import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;

import java.util.Date;

/**
 * An empty key info object.
 * 
 * 
 */
public class EmptyPublicKeyInfo implements IPublicKeyInfo {

	/**
	 * If parsing the empty string throws, X500SimpleName leaves its name unset and its lookups
	 * return null.
	 */
	private X500SimpleName subject = new X500SimpleName("");

	private X500SimpleName issuer = new X500SimpleName("");

	public EmptyPublicKeyInfo() {
		super();
	}

	public X500SimpleName getIssuer() {
		return issuer;
	}

	public Date getNotAfter() {
		// A new Date per call, so a caller that changes the returned value affects no other
		// caller.
		return new Date(0);
	}

	public Date getNotBefore() {
		return new Date(0);
	}

	public IStringEvaluator getStringResolver() {
		return new MapResolver(false);
	}

	public X500SimpleName getSubject() {
		return subject;
	}

	public boolean isSelfSigned() {
		return false;
	}
}
