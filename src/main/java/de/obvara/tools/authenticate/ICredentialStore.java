package de.obvara.tools.authenticate;

/**
 * A credential provider that keeps credentials given to it and forgets rejected ones.
 */
public interface ICredentialStore extends ICredentialProvider {

	/**
	 * Forgets all credentials.
	 */
	public void clear();

	/**
	 * Forgets the credential {@link #getCredential(ICredentialScope)} returns for
	 * <code>scope</code>, for example because the service rejected it.
	 */
	public void removeCredential(ICredentialScope scope);

	/**
	 * Keeps <code>credential</code> for <code>scope</code>; null forgets it.
	 */
	public void setCredential(ICredentialScope scope, ICredential credential);

}
