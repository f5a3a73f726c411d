/*
 * Builds the qualified-signature application for a PKCS#15 card from its QES certificates, and
 * wraps several of them in a CompositeSignApp. Each certificate becomes a QSignApp whose
 * restriction comes from the token label. The factory also finds the first non-repudiation private
 * key and uses its key info reference to look up the token's supported algorithm. When that
 * algorithm is sha1WithRSAEncryption, the factory marks the application as using the DSI file and
 * limits its digests to SHA-1.
 */
package de.obvara.security.smartcard.product.dorvovex;

import de.obvara.security.smartcard.app.common.AbstractCardHolderApplication;
import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.AlgorithmInfo;
import de.obvara.security.smartcard.pkcs15.ObjectDirectory;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.pkcs15.PrivateRSAKeyAttributes;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	/**
	 * Scans the private key directory in order and returns the key info reference of the first key
	 * whose usage includes non-repudiation, or -1 when none does. The cast requires that key's
	 * attributes to be RSA key attributes.
	 */
	private int getQSigPrivateKeyInfoRef(Pkcs15CardInfo cardInfo) {
		ObjectDirectory privateKeyObjectDirectory = cardInfo.getPrivateKeyObjectDirectory();
		for (int i = 0; i < privateKeyObjectDirectory.size(); i++) {
			PrivateKeyObject privateKeyObject = (PrivateKeyObject) privateKeyObjectDirectory.getObject(i);
			if (privateKeyObject.getCommonKeyAttributes().getUsage().isNonRepudiation()) {
				return ((PrivateRSAKeyAttributes) privateKeyObject.getKeyAttributes()).getKeyInfoReference();
			}
		}
		return -1;
	}

	private boolean isDSIFileUsed(Pkcs15CardInfo cardInfo) {
		int ref = getQSigPrivateKeyInfoRef(cardInfo);
		// A reference of -1, from a card without a non-repudiation key, is passed on unchanged;
		// only a non-null algorithm info can make the result true.
		AlgorithmInfo algorithmInfo = cardInfo.getTokenInfo().getSupportedAlgorithm(ref);
		if (algorithmInfo != null) {
			// sha1WithRSAEncryption
			return "1.2.840.113549.1.1.5".equals(algorithmInfo.getAlgorithmId());
		}
		return false;
	}

	@Override
	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		Pkcs15CardInfo cardInfo = Pkcs15CardInfo.getPkcs15(cardProduct, connection);
		// Only QES certificates are considered here; an empty array means no application.
		Pkcs15CardHolderCertificateInfo[] signatureCertificateInfos = cardInfo.getCardHolderCertificateInfosQes();
		if (signatureCertificateInfos.length == 0) {
			// no signature certificates
			return null;
		}
		if (signatureCertificateInfos.length == 1) {
			// a single signing certificate, so simply expose it
			return basicCreateApplication(cardProduct, connection, cardInfo, signatureCertificateInfos[0]);
		}
		// multiple signing certificates, so register a composite application
		CompositeSignApp app = new CompositeSignApp(cardProduct, connection);
		// Each certificate is wrapped in array order. The DSI check repeats for each one but reads
		// the same card info every time, so all members get the same settings.
		for (int i = 0; i < signatureCertificateInfos.length; i++) {
			app.addCardHolderApplication(basicCreateApplication(cardProduct, connection, cardInfo,
					signatureCertificateInfos[i]));
		}
		return app;
	}

	/**
	 * @param cardProduct
	 *            The card product to create the application
	 * @param connection
	 *            The card connection to create the application for
	 * @param cardInfo
	 *            The Pkcs15 card info instance to use
	 * @param certificateInfo
	 *            The Pkcs15 certificate Info instance to use
	 * 
	 */
	protected IQSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection connection,
			Pkcs15CardInfo cardInfo, Pkcs15CardHolderCertificateInfo certificateInfo) {
		// The restriction is -1 for a token label containing "enterprise" in any case, and 1
		// otherwise.
		QSignApp app = new QSignApp(cardProduct, connection, cardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { certificateInfo }, getQSigRestriction(cardInfo));
		// The DSI flag and the SHA-1 digest list are set together, and only for a
		// sha1WithRSAEncryption key; for any other key neither setter is called.
		if (isDSIFileUsed(cardInfo)) {
			app.setDSIFileUsed(true);
			app.setSupportedDigestAlgorithms(AbstractCardHolderApplication.DIGEST_ALGORITHMS_SHA1);
		}
		return app;
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}
}
