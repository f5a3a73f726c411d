package de.obvara.security.app;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.validation.IValidator;

/**
 * An policy for using an {@link ISecurityApplication}.
 * 
 * While the {@link ISecurityApplication} handles the technical authentication
 * and deauthentication mechanisms, the policy tells the application how to
 * react in special situations (e.g. with a PIN).
 * 
 * 
 */
public interface ISecurityApplicationPolicy<A extends ISecurityApplication>
		extends IValidator<A> {

	/**
	 * Check out any authentication related parameters/information that should be set
	 * {@link ISecurityApplication}.
	 * 
	 * @param securityApp
	 * @param cert
	 *            The certificate to be used for encryption/signing. This can be
	 *            used to retrieve device specific information (e.g. the PIN).
	 * @param args
	 * @param name
	 * 
	 * @throws SecurityApplicationException
	 */
	void initAuthentication(ISecurityApplication securityApp,
			IX509PublicKeyCertificate cert, IArgs args, String name)
			throws SecurityApplicationException;

}
