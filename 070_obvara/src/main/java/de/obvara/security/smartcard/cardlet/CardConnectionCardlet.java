package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.CardException;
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
 * ICardlet implementation base class that provides access to a card connection.
 * 
 * 
 */
public abstract class CardConnectionCardlet extends CardTerminalCardlet {

	private ICardConnection cardConnection;

	private ICardProduct cardProduct;

	private ICardTerminalProduct cardTerminalProduct;

	public CardConnectionCardlet() {
		super();
	}

	/**
	 * The connection must not be null; through the superclass constructors it also sets the card
	 * terminal and that terminal's card system.
	 */
	public CardConnectionCardlet(ICardConnection cardConnection) {
		super(cardConnection.getCardTerminal());
		this.cardConnection = cardConnection;
	}

	/**
	 * Multi-line text used in the label. A card product lookup failure is written into the text as
	 * a line instead of being thrown.
	 */
	@Override
	protected Object basicGetCardContext() {
		StringBuilder builder = new StringBuilder();
		builder.append("Card terminal: ");
		if (getCardTerminal() == null) {
			builder.append("no card terminal");
		} else {
			builder.append(getCardTerminalName());
			// The first call here may run createCardTerminalProduct, so building the label can
			// start terminal product detection.
			if (getCardTerminalProduct() != null) {
				builder.append("\n");
				builder.append("Card terminal product: ");
				builder.append(getCardTerminalProduct().getVendor());
				builder.append(" - ");
				builder.append(getCardTerminalProduct().getName());
			}
			try {
				// The first call may load the card product over the connection; a CardException
				// ends up as the last line of the text.
				if (getCardProduct() != null) {
					builder.append("\n");
					builder.append("Card product: ");
					builder.append(getCardProduct().getIssuer());
					builder.append(" - ");
					builder.append(getCardProduct().getName());
				}
			} catch (CardException e) {
				builder.append("\n");
				builder.append(e.getMessage());
			}
		}
		return builder.toString();
	}

	/**
	 * <p>
	 * Convenience method to get hold of a {@link ICardApplication} of the
	 * correct {@link ICardProduct} associated with this cardlet.
	 * 
	 * @param clazz
	 *            The class of the application to get.
	 * @return a new application instance.
	 * @throws CardApplicationException
	 *             Problems during card communication
	 */
	protected <T extends ICardApplication> T createCardApplication(Class<T> clazz)
			throws CardApplicationException, CardException {
		// Loads the card product first if it is not cached yet.
		return getCardProduct().createCardApplication(getCardConnection(), clazz);
	}

	/**
	 * Convenience method to get hold of a {@link ICardProduct} from the card
	 * connection. Subclasses may override this hook to provide additional
	 * support by extending certain existing card products.
	 * <p>
	 * This method should not be called directly. It is called once in
	 * {@link #getCardProduct()} to load the card product.
	 * 
	 * @return The card product associated with the current card.
	 * @throws CardException
	 *             Problems during card communication
	 */
	protected ICardProduct createCardProduct() throws CardException {
		// Runs only while no card product is cached; a null result is not cached, so the next
		// getCardProduct call tries again.
		return CardProductTools.getCardProduct(getCardConnection());
	}

	/**
	 * Convenience method to get hold of a {@link ICardTerminalProduct} from the
	 * card terminal used by the connection. Subclasses may override this hook
	 * to provide additional support by extending certain existing card terminal
	 * products.
	 * <p>
	 * This method should not be called directly. It is called once in
	 * {@link #getCardTerminalProduct()} to load the card terminal product.
	 * 
	 * @return The card terminal product the current card terminal belongs to.
	 */
	protected ICardTerminalProduct createCardTerminalProduct() {
		return CardTerminalTools.getCardTerminalProduct(getCardConnection());
	}

	/**
	 * Convenience method to get hold of a {@link ICommand} of the correct
	 * {@link ICardProduct} associated with this cardlet.
	 * 
	 * @param clazz
	 *            The class of the command to get.
	 * @return A new command instance.
	 * @throws CardException
	 *             Problems during card communication
	 */
	protected <T extends ICommand> T createCommand(Class<T> clazz)
			throws CardException {
		// The operating system comes from the card product, which may be loaded by this call.
		return getCardProduct().getCardOperatingSystem().getCommand(clazz);
	}

	/**
	 * @return The card connection associated with this cardlet instance.
	 */
	public ICardConnection getCardConnection() {
		return cardConnection;
	}

	/**
	 * {@link ICardProduct} associated with the current connection.
	 * 
	 * @return The card product
	 * @throws CardException
	 *             Problems during card communication
	 */
	public ICardProduct getCardProduct() throws CardException {
		// Lazy and unsynchronized: two threads may both run createCardProduct, and the last
		// assignment wins.
		if (cardProduct == null) {
			cardProduct = createCardProduct();
		}
		return cardProduct;
	}

	/**
	 * {@link ICardTerminalProduct} associated with the current connection.
	 * 
	 * @return The card terminal product
	 */
	public ICardTerminalProduct getCardTerminalProduct() {
		if (cardTerminalProduct == null) {
			// A null result is not cached, so creation repeats on every call until it returns a
			// value.
			cardTerminalProduct = createCardTerminalProduct();
		}
		return cardTerminalProduct;
	}

	/**
	 * Convenience method to get a {@link IPinEntryApplication} from the current
	 * card terminal.
	 * 
	 * @return PIN entry application of the connected card terminal
	 * @throws CardException
	 */
	protected IPinEntryApplication getPinEntryApplication() throws CardException {
		return getCardTerminalProduct().createCardTerminalApplication(
				getCardConnection(), IPinEntryApplication.class);
	}

	/**
	 * @param value
	 *            The {@link ICardConnection} associated with this cardlet.
	 */
	public void setCardConnection(ICardConnection value) {
		// Terminal and card system follow the connection. Cached card and terminal products are
		// left as they are.
		cardConnection = value;
		if (value == null) {
			setCardTerminal(null);
		} else {
			setCardTerminal(value.getCardTerminal());
		}
	}

	/**
	 * A value set here means createCardProduct is not called; null makes the next getCardProduct
	 * load again.
	 */
	public void setCardProduct(ICardProduct cardProduct) {
		this.cardProduct = cardProduct;
	}

	public void setCardTerminalProduct(ICardTerminalProduct value) {
		this.cardTerminalProduct = value;
	}

}
