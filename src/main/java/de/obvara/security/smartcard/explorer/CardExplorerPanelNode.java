/*
 * Tree node that carries a detail panel, hands its card connection to that panel at construction,
 * and takes its label from the panel.
 */
package de.obvara.security.smartcard.explorer;

import de.obvara.security.smartcard.card.ICardConnection;

/**
 * A node of the card explorer that shows a {@link CardDetailPanel}.
 */
public class CardExplorerPanelNode extends CardExplorerNode {

	private final CardDetailPanel panel;

	public CardExplorerPanelNode(CardExplorer explorer, ICardConnection cardConnection,
			CardDetailPanel panel) {
		super(explorer, cardConnection);
		this.panel = panel;
		// setCardConnection also calls the panel's updateView, so the panel is bound before the
		// node is used; panel must not be null.
		panel.setCardConnection(cardConnection);
	}

	@Override
	protected String getLabelDefault() {
		return panel.getLabel();
	}

	@Override
	public CardDetailPanel getPanel() {
		return panel;
	}

}
