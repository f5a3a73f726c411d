/*
 * Creates the certificate extraction application. It collects every certificate info that the
 * inherited helper finds for the product and connection, and passes the array to the generic
 * extractor. The only card-specific step is that lookup. getCardApplicationType reports the
 * interface type the factory produces.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.GenericExtractCertificateApp;
import de.obvara.security.smartcard.app.common.IExtractCertificateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class ExtractCertificateAppFactory extends
		CommonAppFactory<IExtractCertificateApplication> {

	@Override
	protected IExtractCertificateApplication basicCreateApplication(
			ICardProduct product, ICardConnection connection)
			throws CardApplicationException {
		ICardHolderCertificateInfo[] infos = getAllCertificateInfos(product,
				connection);
		return new GenericExtractCertificateApp(product, connection, infos);
	}

	@Override
	public Class<IExtractCertificateApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

}
