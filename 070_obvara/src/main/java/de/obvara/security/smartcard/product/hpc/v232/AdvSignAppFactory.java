/*
 * Builds the advanced signature application from the eSign directory and the adapted
 * authentication certificate, both resolved through inherited helpers from the product and
 * connection.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The factory for creating Smartcard signature AppLink instances.
 * 
 * 
 */
public class AdvSignAppFactory extends
		CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		CardFileSelector directorySelector = getESignDir(product,
				connection);
		// The advanced signature uses the adapted authentication certificate, the same one
		// AuthenticateAppFactory passes to the authentication application.
		return new AdvSignApp(product, connection, directorySelector,
				getAdaptedAuthCert(product, connection));
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
