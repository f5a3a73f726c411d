/*
 * A tree node for one card file, each with its own file panel. The node built without a file looks
 * up "MF" in the card info file system, and child nodes are built from each file's sub files. Its
 * label is the file's label whenever a file is present.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiFile;
import de.obvara.security.smartcard.cardinfo.CiFileSystem;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardProduct;

public class CardExplorerFileSystemNode extends CardExplorerPanelNode {

	private final CiFile file;

	public CardExplorerFileSystemNode(CardExplorer parent, ICardConnection connection) {
		super(parent, connection, new CardFilePanel());
		this.file = getRoot();
	}

	public CardExplorerFileSystemNode(CardExplorer parent, ICardConnection connection,
			CiFile file) {
		super(parent, connection, new CardFilePanel());
		this.file = file;
		// Only nodes built with a file point their panel at it, through the file's selector.
		if (file != null) {
			((CardFilePanel) getPanel()).setSelector(file.asSelector());
		}
	}

	@Override
	protected void basicCreateChildren() {
		super.basicCreateChildren();
		if (getFile() == null) {
			return;
		}
		for (CiFile child : getFile().getFiles()) {
			add(new CardExplorerFileSystemNode(getExplorer(), getCardConnection(), child));
		}
	}

	public CiFile getFile() {
		return file;
	}

	@Override
	protected String getLabelDefault() {
		if (file != null) {
			return file.getLabel();
		}
		return super.getLabelDefault();
	}

	/**
	 * Returns null unless the product is a CardInfoCardProduct with a file system. Such a node
	 * then gets no children and the default label.
	 */
	protected CiFile getRoot() {
		ICardProduct product = getExplorer().getCardProduct();
		if (product instanceof CardInfoCardProduct) {
			CiFileSystem fileSystem = ((CardInfoCardProduct) product).getCardInfo()
					.getFileSystem();
			if (fileSystem != null) {
				return fileSystem.lookupFile("MF");
			}
		}
		return null;
	}
}
