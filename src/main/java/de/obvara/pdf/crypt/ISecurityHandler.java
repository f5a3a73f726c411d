package de.obvara.pdf.crypt;

/**
 * A security handler (/Filter of the encryption dictionary): knows the passwords and
 * permissions.
 */
public interface ISecurityHandler {

	/**
	 * The revision (/R) of the handler's algorithm.
	 */
	public int getRevision();
}
