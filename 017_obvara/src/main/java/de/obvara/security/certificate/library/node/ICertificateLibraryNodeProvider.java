package de.obvara.security.certificate.library.node;

/**
 * A provider for certificate library nodes. Implementations may either
 * return the same or a set of different certificate libraries each time this is
 * called.
 * 
 * In self-referential recursive tree constructions the provider is needed to
 * construct child nodes.
 * 
 */
public interface ICertificateLibraryNodeProvider {
	/**
	 * The providers shown create the container once and return that same instance on every later
	 * call.
	 */
	ICertificateLibraryContainerNode getCertificateLibraryNode();
}
