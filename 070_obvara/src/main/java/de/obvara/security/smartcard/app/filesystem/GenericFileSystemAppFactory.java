/*
 * Registers as the provider of IFileSystemApplication and builds a GenericFileSystemApp from a
 * card product and connection.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

public class GenericFileSystemAppFactory extends
		CardApplicationFactoryAdapter<IFileSystemApplication> {

	public Class<IFileSystemApplication> getCardApplicationType() {
		return IFileSystemApplication.class;
	}

	@Override
	protected IFileSystemApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// Each call creates a separate application object, though its read caches live on the card
		// and are shared.
		return new GenericFileSystemApp(cardProduct, cardConnection);
	}

}
