/*
 * Factory for D-TRUST V3.0 decryption applications. Each call builds one DecryptApp over the
 * factory's directory and the product's cardholder certificate infos, restricted by the global
 * restriction from the base factory.
 */
package de.obvara.security.smartcard.product.dtrust.v30;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptAppFactory extends CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(final ICardProduct cp,
			final ICardConnection scc) throws CardApplicationException {
		return new DecryptApp(cp, scc, getDirectory(),
				getCardHolderCertificateInfos(cp),
				getGlobalRestriction(cp, scc));
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}
}
