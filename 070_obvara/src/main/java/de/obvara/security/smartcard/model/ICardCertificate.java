package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICard;

/**
 * A certificate on a smart card.
 * 
 */
public interface ICardCertificate extends IX509Certificate {

	/**
	 * The smart card containing this certificate.
	 * 
	 * @return See above.
	 */
	public ICard getCard();

	/**
	 * The file selector where this certificate is located.
	 * 
	 * @return See above.
	 */
	public CardFileSelector getSelector();

}
