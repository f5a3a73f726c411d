/*
 * Builds the qualified signature application from the QES directory, the cached QES certificate
 * description and the signature restriction value.
 */
package de.obvara.security.smartcard.product.hpc.v232;

import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	@Override
	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// The restriction is read first and passed to QSignApp in its pukLength parameter.
		// getQesDir then throws if the QES directory cannot be selected, which stops creation.
		int qsigRestriction = getQSigRestriction(cardProduct, cardConnection);
		CardFileSelector efC_Cvc_CA = getQesDir(cardProduct, cardConnection);
		ICardHolderCertificateInfo cardHolderCertificateInfo = getAdaptedQesCert(
				cardProduct, cardConnection);
		return new QSignApp(cardProduct, cardConnection, efC_Cvc_CA,
				cardHolderCertificateInfo, qsigRestriction);
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}
}
