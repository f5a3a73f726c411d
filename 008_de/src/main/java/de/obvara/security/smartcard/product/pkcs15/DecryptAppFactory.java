/*
 * Builds the decryption application for a PKCS#15 card from the encryption certificate entries in
 * its PKCS#15 data. No entries yields null, one entry yields a single DecryptApp, and several
 * entries yield a composite with one DecryptApp per entry. supportsCardHolderCertificate tells
 * whether a certificate's info is one of those encryption entries.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.CompositeDecryptApp;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

public class DecryptAppFactory extends
		Pkcs15CardApplicationFactory<IDecryptApplication> {

	@Override
	protected IDecryptApplication basicCreateApplication(ICardProduct product, ICardConnection connection) throws CardApplicationException {
		// The card info is fetched once and passed to every per-entry creation below.
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(product, connection);
		Pkcs15CardHolderCertificateInfo[] infos = pkcs15
				.getCardHolderCertificateInfosEncryption();
		if (infos.length == 0) {
			return null;
		}
		else if (infos.length == 1) {
			return basicCreateApplication(product, connection, pkcs15, infos[0]);
		}
		else {
			// With more than one entry, the composite collects one DecryptApp per entry in array
			// order, and callers see a single application.
			CompositeDecryptApp compositeDecryptApp = new CompositeDecryptApp(product, connection);
			for (int i = 0; i < infos.length; i++) {
				IDecryptApplication app = basicCreateApplication(product, connection, pkcs15, infos[i]);
				compositeDecryptApp.addCardHolderApplication(app);
			}
			return compositeDecryptApp;
		}
	}

	protected IDecryptApplication basicCreateApplication(ICardProduct product, ICardConnection connection, Pkcs15CardInfo pkcs15, Pkcs15CardHolderCertificateInfo info) throws CardApplicationException {
		// Each entry becomes a DecryptApp bound to the application path, wrapped in a one-element
		// array, with -1 passed as the security status.
		return new DecryptApp(product, connection, pkcs15.getApplicationPath(), new ICardHolderCertificateInfo[] { info }, -1);
	}

	@Override
	public Class<IDecryptApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

	@Override
	public boolean supportsCardHolderCertificate(CardInfoCardProduct cardProduct, ICardHolderCertificate cardHolderCertificate) {
		// The cast assumes a Pkcs15CardProduct; any other product type throws ClassCastException.
		Pkcs15CardInfo cardInfo = ((Pkcs15CardProduct) cardProduct).getPkcs15CardInfo(); 
		Pkcs15CardHolderCertificateInfo[] infos = cardInfo.getCardHolderCertificateInfosEncryption();
		for (Pkcs15CardHolderCertificateInfo info : infos) {
			// The match is by reference, so the certificate must carry the identical info object
			// held in the card info.
			if (info == cardHolderCertificate.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
