package de.obvara.pdf.crypt;

/**
 * The document encryption of a given version (/V of the encryption dictionary), using a
 * {@link ISecurityHandler} for passwords and permissions.
 */
public interface ISystemSecurityHandler {

	public ISecurityHandler getSecurityHandler();

	/**
	 * /V of the encryption dictionary.
	 */
	public int getVersion();

	/**
	 * Key length in bits.
	 */
	public int getLength();

	public void setSecurityHandler(ISecurityHandler securityHandler);
}
