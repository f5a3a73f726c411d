package de.obvara.security.certificate.info;

import de.obvara.tools.expression.IStringEvaluator;

import java.util.Date;

/**
 * A representation of the static data stored in a public key structure, such as
 * a certificate or a certificate request.
 * 
 * 
 */
public interface IPublicKeyInfo {

	/**
	 * The empty implementation answers epoch zero for both validity bounds, so callers cannot tell
	 * a missing bound from that date.
	 */
	public abstract X500SimpleName getIssuer();

	public abstract Date getNotAfter();

	public abstract Date getNotBefore();

	public abstract IStringEvaluator getStringResolver();

	public abstract X500SimpleName getSubject();

	/**
	 * @return whether the key info describes a self signed key.
	 */
	public abstract boolean isSelfSigned();

}
