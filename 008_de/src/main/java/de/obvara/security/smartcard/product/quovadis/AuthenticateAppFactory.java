/*
 * Builds the authentication application for a card from the authentication certificate infos of
 * its PKCS#15 card info. Each certificate gets its own AuthenticateApp on the card info's
 * application path. One certificate returns that application directly, several are wrapped in a
 * CompositeAuthenticateApp in list order, and none returns null. supportsCardHolderCertificate
 * checks the same authentication list, so it agrees with the certificates that
 * basicCreateApplication covers.
 */
package de.obvara.security.smartcard.product.quovadis;

import de.obvara.security.smartcard.app.common.CompositeAuthenticateApp;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardInfoCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.AuthenticateApp;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * Factory to create the correct applature for authentication capable QuoVadis
 * cards
 * 
 * 
 */
public class AuthenticateAppFactory extends
        CommonAppFactory<IAuthenticateApplication> {

    public AuthenticateAppFactory() {
        super();
    }

    @Override
    protected IAuthenticateApplication basicCreateApplication(
            ICardProduct cardProduct, ICardConnection cardConnection)
            throws CardApplicationException {
        Pkcs15CardInfo pkcs15CardInfo = Pkcs15CardInfo.getPkcs15(cardProduct,
                cardConnection);
        Pkcs15CardHolderCertificateInfo[] authInfos = pkcs15CardInfo
                .getCardHolderCertificateInfosAuthentication();
        // With no authentication certificate no application is built, and callers receive null.
        if (authInfos.length == 0) {
            return null;
        }
        if (authInfos.length == 1) {
            return basicCreateApplication(cardProduct, cardConnection,
                    pkcs15CardInfo, authInfos[0]);
        }
        // multiple authenticate certs present, present composite
        CompositeAuthenticateApp compositeAuthApp = new CompositeAuthenticateApp(
                cardProduct, cardConnection);
        // All members share the one card info read above and are built through the four-argument
        // method, so an override of that method applies to each of them.
        for (int i = 0; i < authInfos.length; i++) {
            IAuthenticateApplication qSignApp = basicCreateApplication(
                    cardProduct, cardConnection, pkcs15CardInfo, authInfos[i]);
            compositeAuthApp.addCardHolderApplication(qSignApp);
        }
        return compositeAuthApp;
    }

    protected IAuthenticateApplication basicCreateApplication(
            ICardProduct cardProduct, ICardConnection cardConnection,
            Pkcs15CardInfo aPkcs15CardInfo, Pkcs15CardHolderCertificateInfo aCertInfo)
            throws CardApplicationException {
        // Unlike the qualified-signature factories, this passes -1 as the last argument even for a
        // certificate-backed application.
        return new AuthenticateApp(cardProduct, cardConnection,
                aPkcs15CardInfo.getApplicationPath(),
                new ICardHolderCertificateInfo[] { aCertInfo }, -1);
    }

    @Override
    public Class<IAuthenticateApplication> getCardApplicationType() {
        return IAuthenticateApplication.class;
    }

    @Override
    public boolean supportsCardHolderCertificate(CardInfoCardProduct aProduct,
            ICardHolderCertificate aCert) {
        // Throws ClassCastException if aProduct is not a Pkcs15CardProduct. The loop compares by
        // reference, so only the exact info objects from the authentication list match, and an
        // empty list gives false.
        Pkcs15CardHolderCertificateInfo[] authInfos = ((Pkcs15CardProduct) aProduct)
                .getPkcs15CardInfo()
                .getCardHolderCertificateInfosAuthentication();
        for (Pkcs15CardHolderCertificateInfo authInfo : authInfos) {
            if (authInfo == aCert.getInfo()) {
                return true;
            }
        }
        return false;
    }

}
