/*
 * Builds the qualified-signature application for a card from the QES certificate infos of its
 * PKCS#15 card info. With no QES certificate it returns a QSignApp on a fixed path with no
 * certificate infos. With one it returns a single QSignApp on the card info's application path,
 * and with several it gathers one QSignApp per certificate into a CompositeSignApp. The last
 * constructor argument of each certificate-backed application comes from getQSigRestriction, which
 * a subclass can override to change that value.
 */
package de.obvara.security.smartcard.product.quovadis;

import de.obvara.security.smartcard.app.common.CompositeSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;
import de.obvara.security.smartcard.product.pkcs15.QSignApp;

/**
 * Factory to create the correct applature for QuoVadis cards
 * 
 * 
 */
public class QSignAppFactory extends CommonAppFactory<IQSignApplication> {

    public QSignAppFactory() {
        super();
    }

    @Override
    protected IQSignApplication basicCreateApplication(ICardProduct cardProduct,
            ICardConnection cardConnection)
            throws CardApplicationException {
        Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct,
                cardConnection);
        Pkcs15CardHolderCertificateInfo[] qesInfos = pkcs15CardInfo.getCardHolderCertificateInfosQes();
        // The fallback is constructed directly, so getQSigRestriction is not consulted and -1 is
        // passed instead.
        if (qesInfos.length == 0) {
            // no QES certificate, fall back to the master file
            return new QSignApp(cardProduct, cardConnection,
                    new CardFilePath("3f00"),
                    new ICardHolderCertificateInfo[0], -1);
        }
        if (qesInfos.length == 1) {
            return basicCreateApplication(cardProduct, cardConnection,
                    pkcs15CardInfo, qesInfos[0]);
        }
        // multiple QSigs, present composite
        CompositeSignApp compositeSignApp = new CompositeSignApp(cardProduct, cardConnection);
        // Each member gets the same card info and therefore the same application path; only its
        // certificate info differs, in the order of qesInfos.
        for (int i = 0; i < qesInfos.length; i++) {
            IQSignApplication qSignApp = basicCreateApplication(cardProduct,
                    cardConnection, pkcs15CardInfo, qesInfos[i]);
            compositeSignApp.addCardHolderApplication(qSignApp);
        }
        return compositeSignApp;
    }

    protected IQSignApplication basicCreateApplication(
            ICardProduct cardProduct, ICardConnection cardConnection,
            Pkcs15CardInfo aPkcs15CardInfo, Pkcs15CardHolderCertificateInfo aQesCert)
            throws CardApplicationException {
        return new QSignApp(cardProduct, cardConnection,
                aPkcs15CardInfo.getApplicationPath(),
                new ICardHolderCertificateInfo[] { aQesCert },
                getQSigRestriction(aPkcs15CardInfo));
    }

    @Override
    public Class<IQSignApplication> getCardApplicationType() {
        return IQSignApplication.class;
    }

    /**
     * Ignores its argument and returns 1, so every certificate-backed application here gets 1; an
     * override receives the card info and can return a per-card value.
     */
    protected int getQSigRestriction(Pkcs15CardInfo aPkcs15CardInfo) {
        return 1;
    }

    @Override
    public boolean supportsCardHolderCertificate(CardInfoCardProduct aProduct,
            ICardHolderCertificate aCert) {
        // Requires a Pkcs15CardProduct and matches by identity against the QES list, so it returns
        // true only for certificate infos taken from this product's card info.
        Pkcs15CardHolderCertificateInfo[] qesInfos = ((Pkcs15CardProduct) aProduct)
                .getPkcs15CardInfo().getCardHolderCertificateInfosQes();
        for (Pkcs15CardHolderCertificateInfo qesInfo : qesInfos) {
            if (qesInfo == aCert.getInfo()) {
                return true;
            }
        }
        return false;
    }

}
