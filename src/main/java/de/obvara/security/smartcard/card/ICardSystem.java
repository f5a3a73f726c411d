package de.obvara.security.smartcard.card;

import de.obvara.tools.event.INotificationSupport;

/**
 * The card terminals known to the system. Listeners hear an AttributeChangedEvent
 * ("cardTerminals") when terminals come or go.
 */
public interface ICardSystem extends INotificationSupport {

	/**
	 * The terminal named <code>name</code>, null if there is none.
	 */
	ICardTerminal getCardTerminal(String name);

	ICardTerminal[] getCardTerminals();

}
