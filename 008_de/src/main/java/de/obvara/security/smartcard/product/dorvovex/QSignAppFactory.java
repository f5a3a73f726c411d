/*
 * Builds the qualified-signature application for a PKCS#15 card from its QES certificate infos.
 * The two-argument creator reads the PKCS#15 info once. With no QES certificate it still returns a
 * QSignApp at a fixed path with no certificates; with one it returns that certificate's QSignApp,
 * and with more it wraps them all in a CompositeSignApp. Each QSignApp is restricted by
 * getQSigRestriction. It is switched to the DSI file with SHA-1 digests when the supported
 * algorithm of the first non-repudiation key is sha1WithRSAEncryption.
 */
package de.obvara.security.smartcard.product.dorvovex;

import de.obvara.security.smartcard.app.common.AbstractCardHolderApplication;
import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.AlgorithmInfo;
import de.obvara.security.smartcard.pkcs15.ObjectDirectory;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.pkcs15.PrivateRSAKeyAttributes;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

/**
 * An {@link IQSignApplication} factory for common products.
 * 
 */
public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

	public QSignAppFactory() {
		super();
	}

	@Override
	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection)
			throws CardApplicationException {
		final Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(
				cardProduct, connection);
		final Pkcs15CardHolderCertificateInfo[] certInfos = pkcs15CardInfo
				.getCardHolderCertificateInfosQes();
		// Unlike the other factories, an empty QES list still yields an application, so this
		// method never returns null.
		if (certInfos.length == 0) {
			return new QSignApp(cardProduct, connection, new CardFilePath(
					"3f00"), new ICardHolderCertificateInfo[0], -1);
		}
		if (certInfos.length == 1) {
			return basicCreateApplication(cardProduct, connection,
					pkcs15CardInfo, certInfos[0]);
		}
		final CompositeSignApp result = new CompositeSignApp(cardProduct,
				connection);
		// Each child is added in card order and carries exactly one certificate info.
		for (int i = 0; i < certInfos.length; i++) {
			result.addCardHolderApplication(basicCreateApplication(cardProduct,
					connection, pkcs15CardInfo, certInfos[i]));
		}
		return result;
	}

	protected IQSignApplication basicCreateApplication(
			ICardProduct cardProduct, ICardConnection connection,
			Pkcs15CardInfo pkcs15CardInfo,
			Pkcs15CardHolderCertificateInfo certInfo)
			throws CardApplicationException {
		QSignApp result = new QSignApp(cardProduct,
				connection, pkcs15CardInfo.getApplicationPath(),
				new ICardHolderCertificateInfo[] { certInfo },
				getQSigRestriction(pkcs15CardInfo));
		// Both setters apply only on the DSI path; otherwise the QSignApp keeps whatever digest
		// algorithms it was built with.
		if (isDSIFileUsed(pkcs15CardInfo)) {
			result.setDSIFileUsed(true);
			result.setSupportedDigestAlgorithms(AbstractCardHolderApplication.DIGEST_ALGORITHMS_SHA1);
		}
		return result;
	}

	@Override
	public Class<IQSignApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	private int getQSigPrivateKeyInfoRef(Pkcs15CardInfo pkcs15CardInfo) {
		ObjectDirectory privateKeyObjectDirectory = pkcs15CardInfo
				.getPrivateKeyObjectDirectory();
		// The first key in directory order whose usage includes non-repudiation wins, and its key
		// attributes must be PrivateRSAKeyAttributes or the cast throws ClassCastException.
		for (int i = 0, size = privateKeyObjectDirectory.size(); i < size; i++) {
			PrivateKeyObject keyObject = (PrivateKeyObject) privateKeyObjectDirectory
					.getObject(i);
			if (keyObject.getCommonKeyAttributes().getUsage().isNonRepudiation()) {
				return ((PrivateRSAKeyAttributes) keyObject.getKeyAttributes())
						.getKeyInfoReference();
			}
		}
		// -1 signals that no non-repudiation key exists, and it is still passed on to
		// getSupportedAlgorithm.
		return -1;
	}

	private boolean isDSIFileUsed(Pkcs15CardInfo pkcs15CardInfo) {
		int qSigPrivateKeyInfoRef = getQSigPrivateKeyInfoRef(pkcs15CardInfo);
		AlgorithmInfo algorithmInfo = pkcs15CardInfo.getTokenInfo()
				.getSupportedAlgorithm(qSigPrivateKeyInfoRef);
		// When the token info reports no algorithm for the reference, the DSI file is not used.
		if (algorithmInfo != null) {
			// sha1WithRSAEncryption
			return "1.2.840.113549.1.1.5".equals(algorithmInfo.getAlgId());
		}
		return false;
	}

	@Override
	public boolean supportsCardHolderCertificate(CardInfoCardProduct product,
			ICardHolderCertificate cardHolderCertificate) {
		Pkcs15CardHolderCertificateInfo[] certInfos = ((Pkcs15CardProduct) product)
				.getPkcs15CardInfo().getCardHolderCertificateInfosQes();
		for (Pkcs15CardHolderCertificateInfo pkcs15CardHolderCertificateInfo : certInfos) {
			// Matching is by reference against this product's QES list, so only the same info
			// instance matches, not an equal copy.
			if (pkcs15CardHolderCertificateInfo == cardHolderCertificate
					.getInfo()) {
				return true;
			}
		}
		return false;
	}

}
