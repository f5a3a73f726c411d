/*
 * Tree node that builds its children lazily. Every TreeNode query goes through nodes(), which
 * calls the overridable basicCreateChildren() once on first use and afterwards serves the same
 * list. Subclasses fill that list with add(), which also links each child to its parent. toString
 * returns getLabelDefault(), which subclasses may override.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * A node of the card explorer tree; its children are created when the tree first asks for
 * them ({@link #basicCreateChildren()}).
 */
public class CardExplorerNode implements TreeNode {

	private final CardExplorer explorer;

	private final ICardConnection cardConnection;

	private final List<CardExplorerNode> children = new ArrayList<CardExplorerNode>();

	private CardExplorerNode parent;

	/**
	 * Set before basicCreateChildren runs, so a tree query made from inside it does not start
	 * creation a second time.
	 */
	private boolean childrenCreated;

	public CardExplorerNode(CardExplorer explorer, ICardConnection cardConnection) {
		super();
		this.explorer = explorer;
		this.cardConnection = cardConnection;
	}

	public void add(CardExplorerNode child) {
		// The parent is only set here; a child added to two nodes appears in both lists but keeps
		// the last one as parent.
		child.parent = this;
		children.add(child);
	}

	/**
	 * Add the children of this node (none by default).
	 */
	protected void basicCreateChildren() {
	}

	@Override
	public Enumeration<? extends TreeNode> children() {
		return Collections.enumeration(nodes());
	}

	@Override
	public boolean getAllowsChildren() {
		// Children are allowed even when none exist; isLeaf reports the actual count.
		return true;
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	@Override
	public TreeNode getChildAt(int index) {
		return nodes().get(index);
	}

	@Override
	public int getChildCount() {
		return nodes().size();
	}

	public CardExplorer getExplorer() {
		return explorer;
	}

	@Override
	public int getIndex(TreeNode node) {
		return nodes().indexOf(node);
	}

	protected String getLabelDefault() {
		return cardConnection == null ? "no card" : "card in "
				+ cardConnection.getCardTerminal().getName();
	}

	/**
	 * The panel shown when the node is selected, null for none.
	 */
	public CardDetailPanel getPanel() {
		return null;
	}

	@Override
	public TreeNode getParent() {
		return parent;
	}

	@Override
	public boolean isLeaf() {
		// Asking isLeaf also triggers child creation, so a node whose subclass adds nothing is a
		// leaf.
		return nodes().isEmpty();
	}

	private List<CardExplorerNode> nodes() {
		if (!childrenCreated) {
			childrenCreated = true;
			basicCreateChildren();
		}
		return children;
	}

	@Override
	public String toString() {
		return getLabelDefault();
	}

}
