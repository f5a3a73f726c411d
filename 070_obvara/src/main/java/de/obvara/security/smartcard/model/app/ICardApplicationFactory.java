package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;

/**
 * A factory for creating a CardApplication instances.
 */
public interface ICardApplicationFactory<A extends ICardApplication> {

    /**
     * Create a card application of the type returned by
     * {@link #getCardApplicationType()} for a given {@link ICardProduct}. The
     * connection may be another application or product as required for creating
     * the target application. If no application could be created (for some
     * reason), <code>null</code> should be returned.
     *
     * @param prototype  The card for which an instance of the target application
     *                   should be created.
     * @param connection The connection to another card product required for creating
     *                   the target application.
     * @return The application if one could by created.
     */
    A createCardApplication(ICardProduct prototype, ICardConnection connection)
            throws CardApplicationException;

    /**
     * Runtime type token for A, needed because the type parameter is erased; non-null results of
     * createCardApplication are of this type.
     */
    public Class<A> getCardApplicationType();

}
