/*
 * Builds the signature application for a PKCS#15 card from the signature certificate entries its
 * PKCS#15 data lists. With no entries the factory yields null. With one entry it yields a single
 * application. With several it yields a composite that holds one application per entry, in list
 * order. For each entry, the kind of application depends on whether the private key may also
 * decrypt. supportsCardHolderCertificate checks whether a given certificate belongs to the same
 * signature list.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

public class AdvSignAppFactory extends Pkcs15CardApplicationFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct product, ICardConnection connection) throws CardApplicationException {
		// The PKCS#15 card info is fetched once here and passed to every per-entry creation call
		// below.
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(product, connection);
		Pkcs15CardHolderCertificateInfo[] infos = pkcs15
				.getCardHolderCertificateInfosSignature();
		if (infos.length == 0) {
			return null;
		}
		else if (infos.length == 1) {
			return basicCreateApplication(product, connection, pkcs15, infos[0]);
		}
		else {
			// Several entries are wrapped in a composite so that callers receive one object. Each
			// entry is added in array order.
			CompositeSignApp compositeSignApp = new CompositeSignApp(product, connection);
			for (int i = 0; i < infos.length; i++) {
				IAdvSignApplication app = basicCreateApplication(product, connection, pkcs15, infos[i]);
				compositeSignApp.addCardHolderApplication(app);
			}
			return compositeSignApp;
		}
	}

	/**
	 * If the key is allowed to decrypt, an AdvSignApp is created, which pads on the host and signs
	 * through PSO DECIPHER. Otherwise a QSignApp is created, which uses PSO COMPUTE DIGITAL
	 * SIGNATURE. Both use the application path and wrap the one entry in a single-element array.
	 */
	protected IAdvSignApplication basicCreateApplication(ICardProduct product, ICardConnection connection, Pkcs15CardInfo pkcs15, Pkcs15CardHolderCertificateInfo info) throws CardApplicationException {
		IAdvSignApplication app;
		if (isPrivateKeyAllowedToDecrypt(pkcs15, info)) {
			app = new AdvSignApp(product,
					connection, pkcs15.getApplicationPath(), new ICardHolderCertificateInfo[] { info }, -1);
		} else {
			app = new QSignApp(product,
					connection, pkcs15.getApplicationPath(), new ICardHolderCertificateInfo[] { info }, -1);
		}
		return app;
	}
	
	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

	@Override
	public boolean supportsCardHolderCertificate(CardInfoCardProduct cardProduct, ICardHolderCertificate cardHolderCertificate) {
		// The cast requires the product to be a Pkcs15CardProduct; any other product type fails
		// with a ClassCastException.
		Pkcs15CardInfo cardInfo = ((Pkcs15CardProduct) cardProduct).getPkcs15CardInfo(); 
		Pkcs15CardHolderCertificateInfo[] infos = cardInfo.getCardHolderCertificateInfosSignature();
		for (Pkcs15CardHolderCertificateInfo info : infos) {
			// The comparison uses identity, not equals, so it matches only when the certificate
			// refers to the very same info object held in the card info.
			if (info == cardHolderCertificate.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
