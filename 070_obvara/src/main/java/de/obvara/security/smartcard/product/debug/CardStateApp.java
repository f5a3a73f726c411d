package de.obvara.security.smartcard.product.debug;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * An example of an application that does not deal with a public interface.
 * 
 */
public class CardStateApp extends AbstractCardStateApp {

	public CardStateApp(ICardProduct product, ICardConnection connection) {
		super(product, connection);
	}

	/**
	 * Both values are constants; nothing is read from the card through the connection, so every
	 * debug card reports the same label and serial number.
	 */
	@Override
	public String getLabel() {
		return "SPE Debug Card";
	}

	@Override
	public String getSerialNumber() {
		return "00000000000001";
	}

}
