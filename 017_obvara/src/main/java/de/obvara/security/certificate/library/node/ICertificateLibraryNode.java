package de.obvara.security.certificate.library.node;

import de.obvara.tools.presentation.IPresentationSupport;

/**
 * The base interface for all nodes in a certificate library.
 * 
 */
public interface ICertificateLibraryNode extends IPresentationSupport {
	/**
	 * Releases whatever the node holds once it leaves the tree.
	 */
	void dispose();

	/**
	 * The provider this node was created with; containers pass it on to the child nodes they
	 * create.
	 */
	ICertificateLibraryNodeProvider getNodeProvider();

	/**
	 * @return The id of the node in the certificate library.
	 */
	String getId();

	/**
	 * The name of this library (aka group).
	 * 
	 * @return The readable name of the library.
	 */
	String getName();

	/**
	 * The parent node or null if this node is a root node.
	 * 
	 * @return The parent.
	 */
	ICertificateLibraryContainerNode getParent();

	/**
	 * Whether a library may be changed or not.
	 * 
	 * @return true if the library may not change its state.
	 */
	boolean isImmutable();

	/**
	 * Refresh the node, i.e. recreate its children etc.
	 */
	void refresh();

	/**
	 * The library name
	 * 
	 * @param newName
	 */
	void setName(String newName);

	/**
	 * Containers call this when adding or removing a child; null detaches the node.
	 */
	void setParent(ICertificateLibraryContainerNode parent);
}
