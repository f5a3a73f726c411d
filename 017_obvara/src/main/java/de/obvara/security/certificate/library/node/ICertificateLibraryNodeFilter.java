package de.obvara.security.certificate.library.node;

/**
 * A filter for node selection
 */
public interface ICertificateLibraryNodeFilter {
	/**
	 * Returns true if the node should be kept in the selection.
	 */
	public boolean accept(ICertificateLibraryNode node);
}
