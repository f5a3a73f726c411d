/*
 * Finds the card product for a connection and stores it as an attribute on the card. Later calls
 * for the same card return the stored product without asking any factory. On the first call, the
 * factories of the product outlet are tried in order, and the first one that returns a product
 * wins. That product is cached, and at FINEST level the card state is logged.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.attribute.Attribute;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A collection of static helper methods for dealing with
 * {@link ICardProductFactory} and creation of {@link ICardApplication}
 * instances.
 */
public class CardProductTools {

    private static final Logger Log = PACKAGE.Log;

    private static final Attribute ATTR_CARDPRODUCT = new Attribute(
            "cardProduct");

    public static ICardProduct getCardProduct(ICard card) {
        // Only reads the cached attribute. It gives null if getCardProduct(ICardConnection) has
        // not found a product for this card yet.
        ICardProduct result = (ICardProduct) card.getAttribute(ATTR_CARDPRODUCT);
        return result;
    }

    /**
     * Get an instance of an appropriate {@link ICardProduct} for a
     * {@link ICard}.
     * 
     * @param con
     *            The connection to the smartcard for which the description is
     *            requested.
     * 
     * @return An appropriate {@link ICardProduct} instance for a
     *         {@link ICard}.
     * @throws CardApplicationException
     */
    public static ICardProduct getCardProduct(ICardConnection con)
            throws CardApplicationException {
        ICardProduct cardProduct = (ICardProduct) con.getCard().getAttribute(
                ATTR_CARDPRODUCT);
        if (cardProduct == null) {
            // The order of the factories decides which one wins when more than one would accept
            // the card.
            ICardProductFactory[] factories = CardProductOutlet.get()
                    .getCardProductFactories();
            for (ICardProductFactory factory : factories) {
                cardProduct = factory.create(con);
                if (cardProduct != null) {
                    con.getCard().setAttribute(ATTR_CARDPRODUCT, cardProduct);
                    if (Log.isLoggable(Level.FINEST)) {
                        logCardState(cardProduct, con, Level.FINEST);
                    }
                    return cardProduct;
                }
            }
            // Also thrown when the outlet has no factories at all.
            throw new CardApplicationCardNotSupported();
        }
        return cardProduct;
    }

    /**
     * Reads name, issuer, versions, label and serial number through the card state application.
     * Any failure, including a missing state application, is logged at the same level instead of
     * being thrown.
     */
    public static void logCardState(ICardProduct cardProduct,
            ICardConnection con, Level level) {
        try {
            ICardStateApplication app = cardProduct.createCardApplication(con,
                    ICardStateApplication.class);
            Log.log(level, "+ Card state Name: " + app.getName());
            Log.log(level, "+ Card state Issuer: " + app.getIssuer());
            Log.log(level, "+ Card state Firmware: " + app.getFirmwareVersion());
            Log.log(level, "+ Card state Hardware: " + app.getHardwareVersion());
            Log.log(level, "+ Card state Label: " + app.getLabel());
            Log.log(level, "+ Card state Serial: " + app.getSerialNumber());
        } catch (Exception e) {
            Log.log(level, "+ Card state logging error "
                    + e.getLocalizedMessage());
        }
    }

}
