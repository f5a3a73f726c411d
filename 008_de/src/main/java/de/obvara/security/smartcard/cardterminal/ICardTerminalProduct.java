/*
 * Contract for a reader model: accept tells whether it handles a connection's terminal, and
 * createCardTerminalApplication returns an application of the requested interface type bound to
 * that connection.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public interface ICardTerminalProduct {

	/**
	 * The bean role that identifies a CardTerminalProduct
	 */
	public static final String BEAN_ROLE_CARDTERMINALPRODUCT = "ICardTerminalProduct";

	boolean accept(ICardConnection cardConnection);

	<T extends ICardTerminalApplication> T createCardTerminalApplication(ICardConnection cardConnection,
			Class<T> adapter) throws CardApplicationException;

	String getId();

	String getName();

	String getVendor();
}
