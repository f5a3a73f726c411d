/*
 * Reads a card terminal's feature list. The inherited compute loop first calls selectIsCached and,
 * if the terminal already yields a list, returns it through selectCached without connecting;
 * otherwise it opens a card connection and reads the list through selectCardArtifacts.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.FeatureList;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Select the feature list of a card terminal.
 */
public class CardTerminalFeatureSelector extends
        AbstractCardTerminalArtifactSelector<FeatureList> {

	public CardTerminalFeatureSelector(SmartcardDevice device) {
		super(device);
	}

	@Override
	protected FeatureList selectCached() {
		return CardTerminalTools.getFeatureList(getDevice().getCardTerminal());
	}

	@Override
	protected FeatureList selectCardArtifacts(ICardConnection connection)
			throws CardApplicationException {
		return CardTerminalTools.getFeatureList(connection);
	}

	/**
	 * A non-null list from the terminal itself means no card connection is needed.
	 */
	@Override
	protected boolean selectIsCached() {
		return CardTerminalTools.getFeatureList(getDevice().getCardTerminal()) != null;
	}

}
