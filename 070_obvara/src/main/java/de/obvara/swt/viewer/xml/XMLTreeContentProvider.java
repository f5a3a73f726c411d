/*
 * Supplies a JFace tree viewer with a DOM tree: each node's children are its attributes first,
 * then its child nodes filtered by the display flags, and optionally a trailing StyledString that
 * stands for the node's closing tag. Three flags, set through the setters, choose whether comments
 * are listed, whether closing-tag entries are added and whether those entries carry angle
 * brackets. getElements and hasChildren both call getChildren, so the root level and the expand
 * arrows follow the same filtering as the expanded lists.
 */
package de.obvara.swt.viewer.xml;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.w3c.dom.Node;

public class XMLTreeContentProvider implements ITreeContentProvider {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final StyledString.Styler Style_CYAN = new XMLStyler(SWT.COLOR_DARK_CYAN);

	private boolean showClosingTags = false;

	private boolean showComments = false;

	private boolean showXMLCharacters = false;

	public XMLTreeContentProvider() {
		super();
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// Only DOM nodes are accepted; passing the closing-tag StyledString here throws.
		if (!(parentElement instanceof Node)) {
			throw new IllegalArgumentException();
		}
		Node parent = (Node) parentElement;
		List children = new ArrayList();
		// In DOM only elements return a non-null attribute map, so attribute entries appear only
		// under elements.
		if (parent.getAttributes() != null) {
			for (int i = 0; i < parent.getAttributes().getLength(); i++) {
				children.add(parent.getAttributes().item(i));
			}
		}
		switch (parent.getNodeType()) {
		// Attributes list no children and get no closing entry, so their text child nodes are
		// never shown.
		case Node.ATTRIBUTE_NODE:
			break;
		default:
			for (Node node = parent.getFirstChild(); node != null; node = node
					.getNextSibling()) {
				switch (node.getNodeType()) {
				case Node.COMMENT_NODE:
					if (isShowComments()) {
						children.add(node);
					}
					break;
				case Node.TEXT_NODE:
					// Text nodes whose value StringTools.isEmpty accepts are dropped.
					if (!StringTools.isEmpty(node.getNodeValue())) {
						children.add(node);
					}
					break;
				default:
					children.add(node);
					break;
				}
			}
			// For an element named item this entry renders as "</item>" with XML characters on and
			// as plain "item" with them off.
			if (isShowClosingTags()) {
				StyledString closing = new StyledString();
				if (isShowXMLCharacters()) {
					closing.append("</", Style_CYAN); //$NON-NLS-1$
				}
				closing.append(parent.getNodeName(), Style_CYAN);
				if (showXMLCharacters) {
					closing.append(">", Style_CYAN); //$NON-NLS-1$
				}
				children.add(closing);
			}
		}
		return children.toArray();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input node itself is not shown; its attributes and children form the top level.
		return getChildren(inputElement);
	}

	@Override
	public Object getParent(Object element) {
		if (!(element instanceof Node)) {
			throw new IllegalArgumentException();
		}
		// In DOM an attribute's parent node is null, so the viewer cannot walk up from an
		// attribute entry.
		return ((Node) element).getParentNode();
	}

	@Override
	public boolean hasChildren(Object element) {
		if (!(element instanceof Node) && !(element instanceof StyledString)) {
			throw new IllegalArgumentException();
		}
		if (element instanceof StyledString) {
			return false;
		}
		// Uses the same filtering as getChildren, so only nodes with shown entries are
		// expandable; a closing tag, always the last entry, does not count on its own.
		Object[] children = getChildren(element);
		return children.length > 0 && children[0] instanceof Node;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * @return Returns the showClosingTags.
	 */
	public boolean isShowClosingTags() {
		return showClosingTags;
	}

	/**
	 * @return Returns the showComments.
	 */
	public boolean isShowComments() {
		return showComments;
	}

	/**
	 * @return Returns the showXMLCharacters.
	 */
	public boolean isShowXMLCharacters() {
		return showXMLCharacters;
	}

	/**
	 * @param showClosingTags
	 *            The showClosingTags to set.
	 */
	public void setShowClosingTags(boolean showClosingTags) {
		this.showClosingTags = showClosingTags;
	}

	/**
	 * @param showComments
	 *            The showComments to set.
	 */
	public void setShowComments(boolean showComments) {
		this.showComments = showComments;
	}

	/**
	 * @param showXMLCharacters
	 *            The showXMLCharacters to set.
	 */
	public void setShowXMLCharacters(boolean showXMLCharacters) {
		this.showXMLCharacters = showXMLCharacters;
	}

}
