/*
 * Represents one card in a PCSCCardTerminal and counts the shared connections opened on it, so
 * getState can report CONNECTED_SHARED or NOT_CONNECTED. connect opens a javax.smartcardio card
 * with protocol "*", refreshes the ATR and wraps the card in a PCSCCardConnection, which calls
 * disconnected when it is closed. Once invalidate has been called, the object reports INVALID and
 * refuses new connections; the terminal then creates a fresh card object on its next getCard.
 */
package de.obvara.security.smartcard.pcsc;

import de.obvara.security.smartcard.card.ATR;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.EnumCardState;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A card in a PC/SC terminal. Connections are shared ("*" protocol).
 */
public class PCSCCard implements ICard {

	private final PCSCCardTerminal cardTerminal;

	private final Map<Object, Object> attributes = new ConcurrentHashMap<Object, Object>();

	private byte[] atr;

	/**
	 * Number of open PCSCCardConnections: raised in connect, lowered in disconnected, never below
	 * zero.
	 */
	private int connections;

	private boolean invalid;

	PCSCCard(PCSCCardTerminal cardTerminal, byte[] atr) {
		super();
		this.cardTerminal = cardTerminal;
		// atr may be null here; getAtr then fetches it through a short connection.
		this.atr = atr;
	}

	/**
	 * Open a new shared connection to the card.
	 */
	public ICardConnection connect() throws CardException {
		if (invalid) {
			throw new CardUnavailable("card removed");
		}
		try {
			javax.smartcardio.Card card = cardTerminal.getTerminal().connect("*");
			synchronized (this) {
				atr = card.getATR().getBytes();
				connections++;
			}
			return new PCSCCardConnection(this, card);
		} catch (javax.smartcardio.CardNotPresentException e) {
			// A missing card makes this object permanently invalid, so later connect calls fail at
			// once with CardUnavailable.
			invalidate();
			throw new CardUnavailable(e.getMessage());
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}

	synchronized void disconnected() {
		// The guard matters for a card made by connectDirect: it starts at zero connections, yet
		// closing its connection still calls disconnected.
		if (connections > 0) {
			connections--;
		}
	}

	/**
	 * The ATR; read by a short connection if no connection was made yet.
	 */
	public synchronized ATR getAtr() {
		if (atr == null) {
			try {
				javax.smartcardio.Card card = cardTerminal.getTerminal().connect("*");
				// The temporary connection is released with disconnect(false), so the card is not
				// reset; a failure returns null instead of throwing.
				atr = card.getATR().getBytes();
				card.disconnect(false);
			} catch (javax.smartcardio.CardException e) {
				return null;
			}
		}
		return new ATR(atr);
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public ICardTerminal getCardTerminal() {
		return cardTerminal;
	}

	public synchronized EnumCardState getState() {
		if (invalid) {
			return EnumCardState.INVALID;
		}
		return connections > 0 ? EnumCardState.CONNECTED_SHARED : EnumCardState.NOT_CONNECTED;
	}

	void invalidate() {
		invalid = true;
	}

	public Object setAttribute(Object key, Object value) {
		// A null value removes the key, since ConcurrentHashMap holds no null values; the previous
		// value is returned either way.
		if (value == null) {
			return attributes.remove(key);
		}
		return attributes.put(key, value);
	}

	@Override
	public String toString() {
		return "card in " + cardTerminal.getName();
	}

}
