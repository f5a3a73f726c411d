/*
 * Creates a GenericExtractCertificateApp over all infos from getCardHolderCertificateInfos. Unlike
 * the other factories, it passes no directory selector and no cdfKdf, and the Renvetro certificate
 * filter from the v20 apps is not part of this path.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class ExtractCertificateAppFactory extends CommonAppFactory<IExtractCertificateApplication> {

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		return new GenericExtractCertificateApp(cardProduct, cardConnection, getCardHolderCertificateInfos(cardProduct));
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

}
