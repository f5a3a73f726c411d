/*
 * Builds the advanced-signature application from the card's signature certificate infos. If there
 * are none it returns null. If there is one it returns a single application. If there are several
 * it returns a CompositeSignApp with one child per certificate. For each certificate, the helper
 * chooses AdvSignApp or QSignApp from the algorithm reference of the key's algorithm info in the
 * token info. QSignApp also implements IAdvSignApplication, so either choice fits the return type.
 * Both are created with restriction -1.
 */
package de.obvara.security.smartcard.product.quovadis;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.AlgorithmInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.pkcs15.PrivateRSAKeyAttributes;
import de.obvara.security.smartcard.product.pkcs15.AdvSignApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

	@Override
	protected IAdvSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection cardConnection)
			throws CardApplicationException {
		Pkcs15CardInfo pkcs15 = Pkcs15CardInfo.getPkcs15(cardProduct, cardConnection);
		Pkcs15CardHolderCertificateInfo[] cdis = pkcs15.getCardHolderCertificateInfosSignature();
		// With no signature certificates the factory returns null.
		if (cdis.length == 0) {
			return null;
		}
		if (cdis.length == 1) {
			return basicCreateApplication(cardProduct, cardConnection, pkcs15, cdis[0]);
		}
		CompositeSignApp app = new CompositeSignApp(cardProduct, cardConnection);
		for (int i = 0; i < cdis.length; i++) {
			app.addCardHolderApplication(basicCreateApplication(cardProduct, cardConnection, pkcs15, cdis[i]));
		}
		return app;
	}

	protected IAdvSignApplication basicCreateApplication(ICardProduct cardProduct, ICardConnection cardConnection,
			Pkcs15CardInfo pkcs15, Pkcs15CardHolderCertificateInfo cdi) {
		// keys whose algorithm reference has the 0x80 bit set (or is not positive) are QES keys
		boolean advSign = true;
		// The private key object is found in the private key directory by the certificate's object
		// id. If no key is found, advSign stays true.
		PrivateKeyObject keyObject = (PrivateKeyObject) pkcs15.getPrivateKeyObjectDirectory().getObject(cdi.getCertObjId());
		if (keyObject != null) {
			PrivateRSAKeyAttributes attributes = (PrivateRSAKeyAttributes) keyObject.getKeyAttributes();
			Integer keyId = attributes.getKeyInfoReference();
			// If the key attributes have no key info reference, the key is treated as an
			// advanced-signature key.
			if (keyId != null) {
				AlgorithmInfo algInfo = pkcs15.getTokenInfo().getSupportedAlgorithm(keyId);
				// If the token info lists no algorithm for this reference, the key also stays
				// advanced.
				if (algInfo != null) {
					int algRef = algInfo.getAlgRef();
					// Example: an algRef of 0x01 gives true (AdvSignApp); 0x81 has the 0x80 bit
					// set and gives false (QSignApp); 0 or a negative value also gives false.
					advSign = (algRef > 0) && ((algRef & 0x80) == 0);
				}
			}
		}
		if (advSign) {
			return new AdvSignApp(cardProduct, cardConnection, pkcs15.getApplicationPath(),
					new ICardHolderCertificateInfo[] { cdi }, -1);
		}
		return new QSignApp(cardProduct, cardConnection, pkcs15.getApplicationPath(),
				new ICardHolderCertificateInfo[] { cdi }, -1);
	}

	@Override
	public Class<IAdvSignApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

}
