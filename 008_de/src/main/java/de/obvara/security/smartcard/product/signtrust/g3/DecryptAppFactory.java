/*
 * Supplies the decryption application, built from the factory's directory and the product's
 * certificate infos with a restriction count of -1.
 */
package de.obvara.security.smartcard.product.signtrust.g3;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * Factory to decorate products with {@link DecryptApp} support.
 * 
 */
public class DecryptAppFactory extends
		CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		// The count is fixed at -1, so building this application never reads the restriction
		// record.
		return new DecryptApp(product, connection, getDirectory(),
				getCardHolderCertificateInfos(product), -1);
	}

	/**
	 * Reports the interface type this factory creates.
	 */
	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

}
