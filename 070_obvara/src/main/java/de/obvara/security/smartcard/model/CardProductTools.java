package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.attribute.Attribute;

/**
 * Support to easily retrieve a card product for a card connection.
 * 
 */
public class CardProductTools {
	/**
	 * Caches the recognized product on the card so factories are consulted once per card.
	 */
	private static final Attribute ATTR_CARDPRODUCT = new Attribute(
			"cardProduct");

	/**
	 * Find a cardproduct for the given connection.
	 * 
	 * @param cardConnection
	 *            A connection to a card.
	 * 
	 * @return The cardproduct for the card behind cardConnection or an
	 *         exception if none could be found.
	 * 
	 * @throws CardException
	 *             If card product can't be determined.
	 */
	public static ICardProduct getCardProduct(ICardConnection cardConnection)
			throws CardException {
		// Factories are tried in outlet order and the first non-null product wins. A failed search
		// caches nothing, so every later call repeats it.
		ICardProduct cardProduct = (ICardProduct) cardConnection.getCard()
				.getAttribute(ATTR_CARDPRODUCT);
		if (cardProduct == null) {
			ICardProductFactory[] factories = CardProductOutlet.get()
					.getCardProductFactories();
			for (ICardProductFactory factory : factories) {
				cardProduct = factory.create(cardConnection);
				if (cardProduct != null) {
					cardConnection.getCard().setAttribute(ATTR_CARDPRODUCT,
							cardProduct);
					return cardProduct;
				}
			}
			throw new CardNotSupported();
		}
		return cardProduct;
	}

}
