/*
 * Factory that creates a GenericExtractCertificateApp for any card product, passing it the
 * certificate infos that getCardHolderCertificateInfos returns for that product. The app only
 * turns these infos into certificates on first use.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;

/**
 * The factory implementation for {@link GenericExtractCertificateApp}
 * instances.
 * 
 */
public class GenericExtractCertificateAppFactory extends
		CardApplicationFactoryAdapter<IExtractCertificateApplication> {

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection) {
		return new GenericExtractCertificateApp(cardProduct, cardConnection,
				getCardHolderCertificateInfos(cardProduct));
	}

	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

}
