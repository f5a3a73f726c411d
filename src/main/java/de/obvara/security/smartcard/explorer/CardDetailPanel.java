package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;

import javax.swing.JPanel;

/**
 * A Swing panel of the card explorer that shows one aspect of the card behind a connection;
 * it is told when it is shown and hidden.
 */
public class CardDetailPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private transient ICardConnection cardConnection;

	public CardDetailPanel() {
		super();
	}

	/**
	 * The panel is hidden.
	 */
	public void eventHide() {
	}

	/**
	 * The panel is shown: subclasses read the card now.
	 */
	public void eventShow() {
	}

	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	/**
	 * The label of the panel in the explorer tree.
	 */
	public String getLabel() {
		return getClass().getSimpleName();
	}

	public void setCardConnection(ICardConnection cardConnection) {
		this.cardConnection = cardConnection;
		updateView();
	}

	/**
	 * The connection changed.
	 */
	protected void updateView() {
	}

}
