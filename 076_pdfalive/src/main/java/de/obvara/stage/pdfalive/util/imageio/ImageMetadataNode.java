package de.obvara.stage.pdfalive.util.imageio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

/**
 * Represent node information from image metadata.
 * 
 */
public class ImageMetadataNode {

	/**
	 * Placeholder with a null delegate; each override here avoids dereferencing it.
	 */
	private static class Null extends ImageMetadataNode {

		public Null() {
			super(null);
		}

		@Override
		public List<ImageMetadataNode> getAll(String path) {
			return Collections.emptyList();
		}

		@Override
		public List<ImageMetadataNode> getChildren() {
			return Collections.emptyList();
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public Object getValue() {
			return null;
		}

		@Override
		public boolean isEmpty() {
			return true;
		}

		@Override
		public boolean isNull() {
			return true;
		}

	}

	/**
	 * Returned by get when no node matches.
	 */
	public static ImageMetadataNode NULL = new Null();

	/**
	 * Get native metadata information.
	 * 
	 * @param metadata
	 * 
	 * @return The native meta data information.
	 */
	public static ImageMetadataNode getNative(IIOMetadata metadata) {
		// The native tree must be an IIOMetadataNode, or the cast throws ClassCastException.
		Node tree = metadata.getAsTree(metadata.getNativeMetadataFormatName());
		return new ImageMetadataNode((IIOMetadataNode) tree);
	}

	private IIOMetadataNode delegate;

	protected ImageMetadataNode(IIOMetadataNode node) {
		this.delegate = node;
	}

	/**
	 * Segments are matched depth-first against exact child names, and every branch is followed.
	 * For example, "a/b" under a root with two "a" children returns the "b" nodes of both.
	 */
	private void collectNodes(Collection<ImageMetadataNode> collection, Node start, String[] segments, int i) {
		if (i == segments.length) {
			collection.add(new ImageMetadataNode((IIOMetadataNode) start));
		} else {
			String segment = segments[i];
			Node child = start.getFirstChild();
			while (child != null) {
				if (Objects.equals(segment, child.getNodeName())) {
					collectNodes(collection, child, segments, i + 1);
				}
				child = child.getNextSibling();
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// Same class is required, so NULL never equals a regular node.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		// Identity of the wrapped DOM node, not structural equality.
		return ((ImageMetadataNode) obj).delegate == delegate;
	}

	/**
	 * The first node matching the <code>path</code>.
	 * 
	 * @param path
	 * 
	 * @return The first result node or {@link ImageMetadataNode#NULL}.
	 */
	public ImageMetadataNode get(String path) {
		List<ImageMetadataNode> nodes = getAll(path);
		return nodes.isEmpty() ? NULL : nodes.get(0);
	}

	/**
	 * All nodes matching the <code>path</code>.
	 * 
	 * @param path
	 * 
	 * @return a list of nodes matching the <code>path</code> or an empty list
	 *         if no nodes are found.
	 */
	public List<ImageMetadataNode> getAll(String path) {
		List<ImageMetadataNode> result = new ArrayList<>();
		// Segments start at the children of this node, so a leading "/" adds an empty first
		// segment that matches no node name.
		String[] segments = path.split("/");
		collectNodes(result, delegate, segments, 0);
		return result;
	}

	/**
	 * The children nodes of this node.
	 * 
	 * @return A list of children nodes or empty list.
	 */
	public List<ImageMetadataNode> getChildren() {
		List<ImageMetadataNode> result = new ArrayList<>();
		Node child = delegate.getFirstChild();
		while (child != null) {
			// Children of other Node types are skipped.
			if (child instanceof IIOMetadataNode) {
				result.add(new ImageMetadataNode((IIOMetadataNode) child));
			}
			child = child.getNextSibling();
		}
		return result;
	}

	/**
	 * The name of this node.
	 * 
	 * @return The node name or <code>null</code>.
	 */
	public String getName() {
		return delegate.getNodeName();
	}

	/**
	 * The (user) value of this node.
	 * 
	 * @return The node value or <code>null</code>.
	 */
	public Object getValue() {
		return delegate.getUserObject();
	}

	/**
	 * The value of this node cast to <code>type</code> or <code>defaultValue</code> if
	 * this node is not instance of <code>type</code>.
	 * 
	 * @param type an object type.
	 * 
	 * @return The node value or <code>defaultValue</code>.
	 * @param <T> a strongly typed value.
	 */
	public <T> T getValue(Class<T> type, T defaultValue) {
		Object value = getValue();
		return type.isInstance(value) ? type.cast(value) : defaultValue;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(delegate);
	}

	/**
	 * The node is empty, i.e. it has no children.
	 * 
	 * @return {@code true} if this node has no children.
	 */
	public boolean isEmpty() {
		return delegate.getFirstChild() == null;
	}

	/**
	 * The node is the placeholder {@link ImageMetadataNode#NULL} node.
	 * 
	 * @return {@code true} if the node is the placeholder node.
	 */
	public boolean isNull() {
		return false;
	}

	@Override
	public String toString() {
		// Recurses through all descendants via getChildren.
		return "Node{name=" + getName() + ", value=" + getValue() + ", children=" + getChildren() + "}";
	}

}
