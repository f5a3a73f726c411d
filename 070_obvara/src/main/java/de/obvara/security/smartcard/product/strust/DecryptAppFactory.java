/*
 * Creates a decryption application bound to the first card holder certificate whose file can be
 * selected on the card, trying the certificate infos in array order.
 */
package de.obvara.security.smartcard.product.strust;

import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

public class DecryptAppFactory extends
		CommonAppFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		IFileSystemApplication fsa = cardProduct
				.createCardApplication(cardConnection,
						IFileSystemApplication.class);
		ICardHolderCertificateInfo certificateInfo;
		// getCardHolderCertificateInfos is called again for the bound and for each index, so it
		// must return the same array on each call for the loop to stay consistent.
		for (int i = 0; i < getCardHolderCertificateInfos(cardProduct).length; i++) {
			certificateInfo = getCardHolderCertificateInfos(cardProduct)[i];
			CardFileSelector selector = certificateInfo.getSelector();
			try {
				// Any exception from the selection skips to the next entry. The first success
				// returns an app that holds only that one certificate info.
				fsa.selectEf(selector, false);
				return new DecryptApp(cardProduct, cardConnection,
						getDirectory(),
						new ICardHolderCertificateInfo[] { certificateInfo },
						-1);
			} catch (Exception e) {
				// certificate file not available, try the next one
			}
		}
		// Null means no certificate file could be selected, which includes the case of an empty
		// array.
		return null;
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}
}
