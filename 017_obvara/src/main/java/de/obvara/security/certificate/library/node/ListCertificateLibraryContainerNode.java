/*
 * Container node that owns its children in an ArrayList, with static factories for immutable or
 * mutable instances, either empty or pre-filled. Adding a child sets the child's parent to this
 * container, and removing it sets the parent to null. The immutable factories leave the flag as it
 * is, relying on isImmutableDefault returning true. The mutable factories switch the flag off
 * before any children are added.
 */
package de.obvara.security.certificate.library.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A container node that maintains a list of children
 */
public class ListCertificateLibraryContainerNode extends
		CommonCertificateLibraryContainerNode {

	public static ListCertificateLibraryContainerNode createImmutable(
			ICertificateLibraryNodeProvider nodeProvider) {
		ListCertificateLibraryContainerNode node = new ListCertificateLibraryContainerNode(
				nodeProvider);
		return node;
	}

	public static ListCertificateLibraryContainerNode createImmutable(
			ICertificateLibraryNodeProvider nodeProvider,
			List<ICertificateLibraryNode> children) {
		ListCertificateLibraryContainerNode node = new ListCertificateLibraryContainerNode(
				nodeProvider);
		node.addChildren(children);
		return node;
	}

	public static ListCertificateLibraryContainerNode createMutable(
			ICertificateLibraryNodeProvider nodeProvider) {
		ListCertificateLibraryContainerNode node = new ListCertificateLibraryContainerNode(
				nodeProvider);
		node.setImmutable(false);
		return node;
	}

	public static ListCertificateLibraryContainerNode createMutable(
			ICertificateLibraryNodeProvider nodeProvider,
			List<ICertificateLibraryNode> children) {
		ListCertificateLibraryContainerNode node = new ListCertificateLibraryContainerNode(
				nodeProvider);
		node.setImmutable(false);
		node.addChildren(children);
		return node;
	}

	private final List<ICertificateLibraryNode> children;

	public ListCertificateLibraryContainerNode(
			ICertificateLibraryNodeProvider nodeProvider) {
		super(nodeProvider);
		this.children = new ArrayList<ICertificateLibraryNode>();
	}

	@Override
	public void addChild(ICertificateLibraryNode node) {
		// -1 selects the append branch of addChild(node, index).
		addChild(node, -1);
	}

	@Override
	public void addChild(ICertificateLibraryNode node, int index) {
		// Any negative index appends and 0 inserts at the front. An index larger than the list
		// size makes ArrayList throw IndexOutOfBoundsException before the parent is changed.
		if (index > -1) {
			basicGetChildren().add(index, node);
		} else {
			basicGetChildren().add(node);
		}
		node.setParent(this);
	}

	public void addChildren(List<ICertificateLibraryNode> children) {
		for (Iterator<ICertificateLibraryNode> i = children.iterator(); i
				.hasNext();) {
			ICertificateLibraryNode child = i.next();
			addChild(child);
		}
	}

	@Override
	protected List<ICertificateLibraryNode> basicGetChildren() {
		return children;
	}

	@Override
	protected boolean isImmutableDefault() {
		return true;
	}

	@Override
	public void removeChild(ICertificateLibraryNode node) {
		// The parent is cleared even when the node is not in this list. remove drops only the
		// first element that is equal to the node.
		node.setParent(null);
		basicGetChildren().remove(node);
	}

	/**
	 * The given list must not be this container's own child list, because removing while iterating
	 * it would throw ConcurrentModificationException.
	 */
	public void removeChildren(List<ICertificateLibraryNode> children) {
		for (Iterator<ICertificateLibraryNode> i = children.iterator(); i
				.hasNext();) {
			ICertificateLibraryNode child = i.next();
			removeChild(child);
		}
	}

	@Override
	public void sort(Comparator<ICertificateLibraryNode> comparator) {
		// Collections.sort is stable, so nodes that compare as equal keep their current order.
		Collections.sort(basicGetChildren(), comparator);
	}

}
