/*
 * Builds the decryption application for this card from two inherited lookups: the eSign directory
 * and the adapted encryption certificate. Each is resolved from the product and the open
 * connection, and the password reference number passed on is always -1.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptAppFactory extends
		CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		CardFileSelector directorySelector = getESignDir(product,
				connection);
		return new DecryptApp(product, connection, directorySelector,
				getAdaptedEncCert(product,
						connection), -1);
	}

	/**
	 * Reports the interface type this factory produces.
	 */
	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}
}
