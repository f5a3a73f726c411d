package de.obvara.security.certificate.library.node;

import java.util.Comparator;
import java.util.List;

/**
 * A node that structures a set of certificate libraries.
 * 
 */
public interface ICertificateLibraryContainerNode extends
		ICertificateLibraryNode {
	/**
	 * The list implementation appends the node and makes this container its parent.
	 */
	public void addChild(ICertificateLibraryNode node);

	/**
	 * In the list implementation a negative index appends and any other index inserts at that
	 * position.
	 */
	public void addChild(ICertificateLibraryNode node, int index);

	/**
	 * Lookup a direct or indirect child with the name name.
	 * 
	 * @param name
	 * @return The node or null if no node exists.
	 */
	public ICertificateLibraryNode get(String name);

	/**
	 * Lookup a direct child with the name name.
	 * 
	 * @param name
	 * @return The node or null if no node exists.
	 */
	public ICertificateLibraryNode getChild(String name);

	/**
	 * @return A list of the children of this node.
	 */
	public List<ICertificateLibraryNode> getChildren();

	public int getIndex(ICertificateLibraryNode node);

	public void removeChild(ICertificateLibraryNode node);

	/**
	 * @return The number of children.
	 */
	public int size();

	public void sort(Comparator<ICertificateLibraryNode> comparator);

}
