package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.cardterminal.IPinEntryApplication;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICommand;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * a cardlet with complete {@link ICardConnection} access.
 */
public abstract class CardConnectionCardlet<R> extends CardTerminalCardlet<R> {
    /**
     * The current {@link ICardConnection}
     */
    private ICardConnection cardConnection;

    /**
     * The {@link ICardProduct} of the card, created lazily.
     */
    private ICardProduct cardProduct;

    /**
     * The {@link ICardTerminalProduct} used by card terminal.
     */
    private ICardTerminalProduct cardTerminalProduct;

    /**
     * getCard() dereferences cardConnection, so setCardConnection must be called before getCard()
     * when this constructor is used.
     */
    public CardConnectionCardlet() {
        super();
    }

    /**
     * cardConnection must not be null, because its terminal is read before the field is set.
     */
    public CardConnectionCardlet(ICardConnection cardConnection) {
        super(cardConnection.getCardTerminal());
        this.cardConnection = cardConnection;
    }

    @Override
    protected Object basicGetCardContext() {
        StringBuilder result = new StringBuilder();
        result.append("Card terminal: ");
        if (getCardTerminal() == null) {
            result.append("no card terminal");
        } else {
            result.append(getCardTerminalName());
            if (getCardTerminalProduct() != null) {
                result.append("\n");
                result.append("Card terminal product: ");
                result.append(getCardTerminalProduct().getVendor());
                result.append(" - ");
                result.append(getCardTerminalProduct().getName());
            }
            // A card product lookup failure is written into the text, not thrown, so the context
            // string is always built.
            try {
                if (getCardProduct() != null) {
                    result.append("\n");
                    result.append("Card product: ");
                    result.append(getCardProduct().getIssuer());
                    result.append(" - ");
                    result.append(getCardProduct().getName());
                }
            } catch (CardApplicationException e) {
                result.append("\n");
                result.append(e.getMessage());
            }
        }
        return result.toString();
    }

    protected <T extends ICardApplication> T createCardApplication(
            Class<T> applicationClass) throws CardApplicationException,
            CardException {
        return getCardProduct().createCardApplication(getCardConnection(),
                applicationClass);
    }

    /**
     * A null result is not cached, so getCardProduct() calls this again on its next use.
     */
    protected ICardProduct createCardProduct() throws CardApplicationException {
        return CardProductTools.getCardProduct(getCardConnection());
    }

    protected ICardTerminalProduct createCardTerminalProduct() {
        return CardTerminalTools.getCardTerminalProduct(getCardConnection());
    }

    protected <T extends ICommand> T createCommand(Class<T> commandClass)
            throws CardApplicationException {
        return getCardProduct().getCardOperatingSystem().getCommand(commandClass);
    }

    /**
     * The card connected via {@link #getCardConnection()}
     *
     * @return The {@link ICard} associated with the {@link ICardConnection}
     */
    @Override
    public ICard getCard() {
        return cardConnection.getCard();
    }

    /**
     * The current card connection
     *
     * @return The {@link ICardConnection} used with this cardlet
     */
    public ICardConnection getCardConnection() {
        return cardConnection;
    }

    /**
     * The card product associated with {@link #getCard()}
     *
     * @return The {@link ICardProduct} associated with {@link #getCard()}
     * @throws CardApplicationException
     */
    public ICardProduct getCardProduct() throws CardApplicationException {
        // The product is created on first use and then kept. A null from createCardProduct()
        // leaves the field null, so creation is retried next time.
        if (cardProduct == null) {
            cardProduct = createCardProduct();
        }
        return cardProduct;
    }

    /**
     * The product of the card terminal accessible by the connection.
     *
     * @return the card terminal product
     */
    public ICardTerminalProduct getCardTerminalProduct() {
        // The product is created on first use and kept. CardTerminalTools also caches it on the
        // terminal, so creation normally searches the registry once per terminal.
        if (cardTerminalProduct == null) {
            cardTerminalProduct = createCardTerminalProduct();
        }
        return cardTerminalProduct;
    }

    protected IPinEntryApplication getPinEntryApplication()
            throws CardApplicationException {
        // This resolves the terminal product lazily and needs a connection set beforehand.
        return getCardTerminalProduct().createCardTerminalApplication(
                getCardConnection(), IPinEntryApplication.class);
    }

    /**
     * This keeps the inherited terminal in step with the connection. The cached card and terminal
     * products are not cleared here; pass null to their setters to have them re-created for the
     * new connection.
     */
    public void setCardConnection(ICardConnection cardConnection) {
        this.cardConnection = cardConnection;
        if (cardConnection == null) {
            setCardTerminal(null);
        } else {
            setCardTerminal(cardConnection.getCardTerminal());
        }
    }

    /**
     * Override the product associated with the card
     * <p>
     * This select the card application for interacting with a card
     *
     * @param cardProduct
     *            The new {@link ICardProduct} for this cardlet.
     */
    public void setCardProduct(ICardProduct cardProduct) {
        // Passing null makes the next getCardProduct() create the product again from the
        // connection.
        this.cardProduct = cardProduct;
    }

    /**
     * Override the product associated with the card terminal
     *
     * @param cardTerminalProduct
     *            The new {@link ICardTerminalProduct} for this cardlet.
     */
    public void setCardTerminalProduct(ICardTerminalProduct cardTerminalProduct) {
        this.cardTerminalProduct = cardTerminalProduct;
    }
}
