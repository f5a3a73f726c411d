package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * 
 * A compositeDecryptApplication implementation for decryption applications.
 * 
 */
public class CompositeDecryptApp extends AbstractCompositeCardHolderApplication
		implements IDecryptApplication {

	/**
	 * Create an instance of {@link CompositeDecryptApp} associated to
	 * <code>card</code>.
	 * 
	 * @param product
	 *            The card product this application depends on
	 * @param card
	 *            The connection to the card.
	 */
	public CompositeDecryptApp(ICardProduct product, ICardConnection card) {
		super(product, card);
	}

	/**
	 * Decryption goes only to the selected application, which must implement IDecryptApplication.
	 * With none selected, IllegalStateException is thrown before anything is delegated.
	 */
	@Override
	public byte[] decrypt(byte[] encryptedData) throws CardApplicationException {
		if (getSelectedApplication() != null) {
			return ((IDecryptApplication) getSelectedApplication())
					.decrypt(encryptedData);
		}
		throw new IllegalStateException("no application selected");
	}
}
