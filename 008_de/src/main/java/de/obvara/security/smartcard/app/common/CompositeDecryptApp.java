/*
 * Groups decrypt applications and forwards decrypt to the selected member. Without a selection it
 * throws IllegalStateException, so a member must be selected first.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class CompositeDecryptApp extends AbstractCompositeCardHolderApplication
		implements IDecryptApplication {

	public CompositeDecryptApp(ICardProduct product,
			ICardConnection cardConnection) throws CardApplicationException {
		super(product, cardConnection);
	}

	public byte[] decrypt(byte[] bytes) throws CardApplicationException {
		if (getSelectedApplication() != null) {
			// The selected member must implement IDecryptApplication, or the cast throws
			// ClassCastException.
			return ((IDecryptApplication) getSelectedApplication())
					.decrypt(bytes);
		}
		throw new IllegalStateException("no application selected");
	}
}
