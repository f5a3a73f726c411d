package de.obvara.security.extension;

/**
 * An object that carries X.509 extensions, e.g. a certificate.
 */
public interface IX509ExtensionSupport {

	/**
	 * All extensions, critical ones first.
	 */
	public IX509Extension[] getX509Extensions();
}
