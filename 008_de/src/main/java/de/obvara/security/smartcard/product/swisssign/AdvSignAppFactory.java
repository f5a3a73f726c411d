/*
 * Builds the advanced-signature card application for a PKCS#15 card from the card holder's
 * signature certificate infos. The two-argument basicCreateApplication fetches the PKCS#15 info
 * and hands each certificate info to the four-argument overload. That overload picks the concrete
 * app class from whether the key may decrypt. With several certificates, the per-certificate apps
 * are gathered under one CompositeSignApp. supportsCardHolderCertificate checks the same signature
 * info list, so it matches the certificates that creation covers.
 */
package de.obvara.security.smartcard.product.swisssign;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.AdvSignApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

/**
 * An {@link IAdvSignApplication} abstract factory.
 * 
 */
public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	public AdvSignAppFactory() {
		super();
	}

	@Override
	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		// The PKCS#15 info is fetched here once and reused for every per-certificate call below.
		Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct,
				cardConnection);
		Pkcs15CardHolderCertificateInfo[] infos = pkcs15CardInfo
				.getCardHolderCertificateInfosSignature();
		// With no signature certificate there is no application: null is returned rather than an
		// empty composite.
		if (infos.length == 0) {
			return null;
		}
		// A single certificate is returned directly, without a composite wrapper.
		if (infos.length == 1) {
			return basicCreateApplication(cardProduct, cardConnection,
					pkcs15CardInfo, infos[0]);
		}
		// found multiple certificates
		CompositeSignApp app = new CompositeSignApp(cardProduct, cardConnection);
		// Children are added in array order; for example, three infos give a composite holding
		// three apps, built from index 0 first.
		for (int i = 0; i < infos.length; i++) {
			app.addCardHolderApplication(basicCreateApplication(cardProduct,
					cardConnection, pkcs15CardInfo, infos[i]));
		}
		return app;

	}

	protected IAdvSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection cardConnection,
			Pkcs15CardInfo pkcs15CardInfo,
			Pkcs15CardHolderCertificateInfo certInfo)
			throws CardApplicationException {
		// A key allowed to decrypt yields an AdvSignApp; any other key yields a QSignApp carrying
		// the value from getQSigRestriction.
		if (isPrivateKeyAllowedToDecrypt(pkcs15CardInfo, certInfo)) {
			return new AdvSignApp(cardProduct, cardConnection,
					pkcs15CardInfo.getApplicationPath(),
					new ICardHolderCertificateInfo[] { certInfo }, -1);
		} else {
			return new QSignApp(cardProduct, cardConnection,
					pkcs15CardInfo.getApplicationPath(),
					new ICardHolderCertificateInfo[] { certInfo },
					getQSigRestriction(pkcs15CardInfo));
		}
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

	@Override
	public boolean supportsCardHolderCertificate(CardInfoCardProduct cardProduct,
			ICardHolderCertificate certificate) {
		// The cast throws ClassCastException for a product that is not a Pkcs15CardProduct.
		Pkcs15CardInfo info = ((Pkcs15CardProduct) cardProduct)
				.getPkcs15CardInfo();
		Pkcs15CardHolderCertificateInfo[] infos = info
				.getCardHolderCertificateInfosSignature();
		for (Pkcs15CardHolderCertificateInfo candidate : infos) {
			// This compares references, not equals, so only the exact info object held by this
			// card's PKCS#15 info matches; an equal copy does not.
			if (candidate == certificate.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
