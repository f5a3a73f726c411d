package de.obvara.tools.authenticate;

import de.obvara.tools.servicelocator.ServiceImplementation;

/**
 * Supplies the credential for a scope.
 */
@ServiceImplementation(CompositeCredentialProvider.class)
public interface ICredentialProvider {

	/**
	 * True when this provider may know credentials for <code>scope</code>.
	 */
	public boolean acceptCredentialScope(ICredentialScope scope);

	/**
	 * The credential for <code>scope</code>, or null.
	 */
	public ICredential getCredential(ICredentialScope scope);

}
