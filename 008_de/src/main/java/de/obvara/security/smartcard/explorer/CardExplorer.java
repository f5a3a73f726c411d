/*
 * A card explorer panel: a split pane with a tree of card aspects on the left and the panel of the
 * selected aspect on the right. updateTree rebuilds the tree with one node per aspect panel plus a
 * file system node, all bound to the current card connection. Selecting a node hides the previous
 * detail panel and shows the new node's panel. updateView rebuilds the tree and then selects the
 * hidden root node.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardProduct;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

public class CardExplorer extends CardDetailPanel {
	private JTree cAspects;
	private JPanel cAspect;
	private CardDetailPanel currentDetailPanel;
	private CardExplorerNode root;

	public CardExplorer() {
		super();
		init();
	}

	protected ICardProduct getCardProduct() {
		// Returns null without a connection. Any failure to identify the product also yields null,
		// so callers need only a null or type check.
		if (getCardConnection() == null)
			return null;
		try {
			return CardProductTools.getCardProduct(getCardConnection());
		} catch (Exception e) {
			return null;
		}
	}

	private void init() {
		setLayout(new GridBagLayout());

		cAspects = new JTree();
		cAspects.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				onSelected((CardExplorerNode) e.getPath().getLastPathComponent());
			}
		});
		JScrollPane left = new JScrollPane(cAspects);
		cAspect = new JPanel();
		cAspect.setLayout(new BorderLayout());
		JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, cAspect);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.weightx = 1;
		constraints.weighty = 1;
		add(pane, constraints);
		pane.setOneTouchExpandable(true);
		pane.setDividerLocation(150);
		Dimension minimumSize = new Dimension(100, 50);
		cAspects.setMinimumSize(minimumSize);
		cAspect.setMinimumSize(minimumSize);

		updateTree();
	}

	protected void onSelected(CardExplorerNode node) {
		// The outgoing panel gets eventHide before it is removed, and the incoming one gets
		// eventShow after it is added. CardInfoPanel, for one, reloads its text on eventShow.
		if (currentDetailPanel != null) {
			currentDetailPanel.eventHide();
		}
		cAspect.removeAll();
		currentDetailPanel = node.getPanel();
		if (currentDetailPanel != null) {
			cAspect.add(currentDetailPanel, BorderLayout.CENTER);
			currentDetailPanel.eventShow();
		}
		// The children were swapped after layout, so the panel needs validate and repaint to show
		// the new content.
		cAspect.repaint();
		cAspect.validate();
	}

	protected void updateTree() {
		root = new CardExplorerNode(this, getCardConnection());
		root.add(new CardExplorerPanelNode(this, getCardConnection(), new AtrPanel()));
		root.add(new CardExplorerPanelNode(this, getCardConnection(), new CardInfoPanel()));
		root.add(new CardExplorerPanelNode(this, getCardConnection(), new CardletPanel()));
		root.add(new CardExplorerPanelNode(this, getCardConnection(), new CardScriptPanel()));
		root.add(new CardExplorerFileSystemNode(this, getCardConnection()));
		DefaultTreeModel model = new DefaultTreeModel(root);
		cAspects.setModel(model);
		cAspects.setRootVisible(false);
		cAspects.setShowsRootHandles(true);
	}

	@Override
	protected void updateView() {
		super.updateView();
		updateTree();
		onSelected(root);
	}
}
