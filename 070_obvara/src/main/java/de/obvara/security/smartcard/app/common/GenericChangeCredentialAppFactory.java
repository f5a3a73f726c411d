/*
 * Factory that creates a GenericChangeCredentialApp for any card product, using the PIN infos that
 * getPinInfos returns for that product.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

/**
 * Factory to create a generic {@link IChangeCredentialApplication} from an
 * {@link ICardProduct}
 * 
 */
public class GenericChangeCredentialAppFactory extends
		CardApplicationFactoryAdapter<IChangeCredentialApplication> {

	@Override
	protected IChangeCredentialApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// Construction failures are not caught here; the CardApplicationException propagates to
		// the caller rather than being mapped to null.
		return new GenericChangeCredentialApp(cardProduct, cardConnection,
				getPinInfos(cardProduct));
	}

	public Class<IChangeCredentialApplication> getCardApplicationType() {
		return IChangeCredentialApplication.class;
	}

}
