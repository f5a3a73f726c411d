/*
 * Builds the signature application for a card from the signature certificate infos in its PKCS#15
 * card info, choosing an AdvSignApp or a QSignApp for each certificate. The choice follows the
 * certificate's private key to its key info reference, looks that reference up among the token
 * info's supported algorithms and tests the algorithm's reference. No signature certificate gives
 * null, one gives a single application, and several give a CompositeSignApp with one member per
 * certificate in list order. supportsCardHolderCertificate checks the same signature list by
 * object identity.
 */
package de.obvara.security.smartcard.product.quovadis;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.AlgorithmInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.pkcs15.PrivateRSAKeyAttributes;
import de.obvara.security.smartcard.product.pkcs15.AdvSignApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

/**
 * Factory to create the correct applature for advanced signature capable Quovadis
 * cards
 * 
 * 
 */
public class AdvSignAppFactory extends CommonAppFactory<IAdvSignApplication> {

    @Override
    protected IAdvSignApplication basicCreateApplication(
            ICardProduct cardProduct, ICardConnection cardConnection)
            throws CardApplicationException {
        Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct,
                cardConnection);
        Pkcs15CardHolderCertificateInfo[] signInfos = pkcs15CardInfo
                .getCardHolderCertificateInfosSignature();
        // Returns null instead of a fallback application when no signature certificate exists, so
        // callers must handle a missing application.
        if (signInfos.length == 0) {
            return null;
        }
        if (signInfos.length == 1) {
            return basicCreateApplication(cardProduct, cardConnection,
                    pkcs15CardInfo, signInfos[0]);
        }
        //multiple adv sigs, present composite
        CompositeSignApp compositeSignApp = new CompositeSignApp(cardProduct, cardConnection);
        for (int i = 0; i < signInfos.length; i++) {
            IAdvSignApplication qSignApp = basicCreateApplication(cardProduct,
                    cardConnection, pkcs15CardInfo, signInfos[i]);
            compositeSignApp.addCardHolderApplication(qSignApp);
        }
        return compositeSignApp;
    }

    protected IAdvSignApplication basicCreateApplication(
            ICardProduct cardProduct, ICardConnection cardConnection,
            Pkcs15CardInfo aPkcs15CardInfo, Pkcs15CardHolderCertificateInfo aCertInfo)
            throws CardApplicationException {
        // Starts as advanced. A missing private key, a null key info reference or an unknown
        // algorithm all leave it true, so only a found algorithm with a failing reference selects
        // QSignApp.
        boolean isAdvanced = true;
        // The key is looked up in the private key directory under the certificate's object id, so
        // certificate and key must share that id; the casts need a PrivateKeyObject with RSA key
        // attributes at that entry.
        PrivateKeyObject privateKey = (PrivateKeyObject) aPkcs15CardInfo
                .getPrivateKeyObjectDirectory().getObject(
                        aCertInfo.getCertObjId());
        if (privateKey != null) {
            Integer keyInfoReference = ((PrivateRSAKeyAttributes) privateKey
                    .getKeyAttributes()).getKeyInfoReference();
            if (keyInfoReference != null) {
                AlgorithmInfo algInfo = aPkcs15CardInfo.getTokenInfo()
                        .getSupportedAlgorithm(keyInfoReference);
                if (algInfo != null) {
                    int algRef = algInfo.getAlgRef();
                    // advanced only for a positive reference without bit 0x80
                    isAdvanced = (algRef > 0 && (algRef & 0x80) == 0x00);
                }
            }
        }
        // Example: algRef 0x01 passes both tests (1 > 0 and 0x01 & 0x80 = 0) and gives AdvSignApp;
        // 0x81 gives 0x81 & 0x80 = 0x80 and 0 fails the > 0 test, so both of these give QSignApp.
        if (isAdvanced) {
            return new AdvSignApp(cardProduct, cardConnection,
                    aPkcs15CardInfo.getApplicationPath(),
                    new ICardHolderCertificateInfo[] { aCertInfo }, -1);
        }
        // This QSignApp is returned as an IAdvSignApplication and, like the advanced branch,
        // passes -1 as its last argument.
        return new QSignApp(cardProduct, cardConnection,
                aPkcs15CardInfo.getApplicationPath(),
                new ICardHolderCertificateInfo[] { aCertInfo }, -1);
    }

    @Override
    public Class<IAdvSignApplication> getCardApplicationType() {
        return IAdvSignApplication.class;
    }

    @Override
    public boolean supportsCardHolderCertificate(CardInfoCardProduct aProduct,
            ICardHolderCertificate aCert) {
        // aProduct must be a Pkcs15CardProduct, and only the identical info instances from its
        // signature list match.
        Pkcs15CardHolderCertificateInfo[] signInfos = ((Pkcs15CardProduct) aProduct)
                .getPkcs15CardInfo().getCardHolderCertificateInfosSignature();
        for (Pkcs15CardHolderCertificateInfo qesInfo : signInfos) {
            if (qesInfo == aCert.getInfo()) {
                return true;
            }
        }
        return false;
    }

}
