package de.obvara.security.smartcard.cardlet;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardTerminal;

/**
 * An ICardlet ("card applet") for an ICardlotSystem. It doesn't really matter
 * whether these applications actually "are" applets (=swing ui) or other
 * invokable services.
 * 
 * 
 */
public abstract class CardTerminalCardlet<R> extends CardSystemCardlet<R> {

	private ICardTerminal cardTerminal;

	public CardTerminalCardlet() {
		super();
	}

	/**
	 * The terminal must not be null; the card system is taken from it.
	 */
	public CardTerminalCardlet(ICardTerminal cardTerminal) {
		super(cardTerminal.getCardSystem());
		this.cardTerminal = cardTerminal;
	}

	@Override
	protected Object basicGetCardContext() {
		if (cardTerminal == null) {
			return "no card terminal";
		}
		return cardTerminal.getName();
	}

	/**
	 * @return The card the terminal is connected to or <code>null</code>, if no
	 *         card is present.
	 */
	public ICard getCard() {
		if (cardTerminal == null) {
			return null;
		}
		return cardTerminal.getCard();
	}

	/**
	 * @return The currently associated {@link ICardTerminal}.
	 */
	public ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	/**
	 * @return the name of the card terminal.
	 */
	public String getCardTerminalName() {
		// Throws NullPointerException when no terminal is set, unlike getCard.
		return getCardTerminal().getName();
	}

	protected boolean isReinerSCT() {
		// Case-insensitive substring match on the terminal name; a terminal must be set.
		String name = getCardTerminalName().toLowerCase();
		return name.contains("reiner") || name.contains("cyberjack");
	}

	/**
	 * @param cardTerminal
	 *            The {@link ICardTerminal} associated with this cardlet.
	 */
	public void setCardTerminal(ICardTerminal cardTerminal) {
		// The card system follows the terminal, and null clears both.
		this.cardTerminal = cardTerminal;
		if (cardTerminal == null) {
			setCardSystem(null);
		} else {
			setCardSystem(cardTerminal.getCardSystem());
		}
	}
}
