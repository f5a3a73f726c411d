/*
 * Creates the authentication application on the authentication certificate relocated into the
 * eSign directory, with -1 as signature restriction. The eSign directory is resolved first. A
 * failing selection, or a failure stored on the card by an earlier call, therefore surfaces as
 * CardApplicationException before the certificate lookup.
 */
package de.obvara.security.smartcard.product.hpc.v050;

import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The factory for the authentication application of a health professional
 * card.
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
        CardFileSelector dir = getESignDir(cardProduct, cardConnection);
        return new AuthenticateApp(cardProduct, cardConnection, dir,
                getAdaptedAuthCert(cardProduct, cardConnection), -1);
    }

    @Override
    public Class<IAuthenticateApplication> getCardApplicationType() {
        return IAuthenticateApplication.class;
    }
}
