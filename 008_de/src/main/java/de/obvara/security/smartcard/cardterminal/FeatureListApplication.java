/*
 * Adds no members to the adapter, so it offers only the inherited connection, terminal, product
 * and feature list.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;

public class FeatureListApplication extends CardTerminalApplicationAdapter implements IFeatureListApplication {

	public FeatureListApplication(ICardTerminalProduct product, ICardConnection connection) {
		super(product, connection);
	}

}
