package de.obvara.security.smartcard.pcsc;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.EnumCardState;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A PC/SC card terminal, through a <code>javax.smartcardio.CardTerminal</code>.
 */
public class PCSCCardTerminal implements ICardTerminal {

	private final ICardSystem cardSystem;

	private final javax.smartcardio.CardTerminal terminal;

	private final Map<Object, Object> attributes = new ConcurrentHashMap<Object, Object>();

	private final List<Runnable> finalizers = new ArrayList<Runnable>();

	private PCSCCard card;

	private boolean disposed;

	public PCSCCardTerminal(ICardSystem cardSystem, javax.smartcardio.CardTerminal terminal) {
		super();
		this.cardSystem = cardSystem;
		this.terminal = terminal;
	}

	public synchronized void addSecondaryResourceFinalizer(Runnable finalizer) {
		finalizers.add(finalizer);
	}

	/**
	 * Connects directly (PC/SC protocol "DIRECT"); the connection holds no card.
	 */
	public ICardConnection connectDirect() throws CardException {
		try {
			javax.smartcardio.Card direct = terminal.connect("DIRECT");
			return new PCSCCardConnection(new PCSCCard(this, direct.getATR().getBytes()), direct);
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}

	/**
	 * Forget the terminal: the card becomes invalid, the resources are freed.
	 */
	public synchronized void dispose() {
		disposed = true;
		if (card != null) {
			card.invalidate();
			card = null;
		}
		freeSecondaryResources();
	}

	public void freeSecondaryResources() {
		List<Runnable> list;
		synchronized (this) {
			list = new ArrayList<Runnable>(finalizers);
			finalizers.clear();
		}
		for (Runnable runnable : list) {
			runnable.run();
		}
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	/**
	 * The card now present; a new card object when the card was exchanged.
	 */
	public synchronized ICard getCard() {
		boolean present;
		try {
			present = !disposed && terminal.isCardPresent();
		} catch (javax.smartcardio.CardException e) {
			present = false;
		}
		if (!present) {
			if (card != null) {
				card.invalidate();
				card = null;
			}
			return null;
		}
		if (card == null || card.getState().isInvalid()) {
			card = new PCSCCard(this, null);
		}
		return card;
	}

	public ICardSystem getCardSystem() {
		return cardSystem;
	}

	public String getName() {
		return terminal.getName();
	}

	public EnumCardState getState() {
		if (disposed) {
			return EnumCardState.INVALID;
		}
		ICard current = getCard();
		return current == null ? EnumCardState.UNAVAILABLE : current.getState();
	}

	/**
	 * The <code>javax.smartcardio</code> terminal.
	 */
	public javax.smartcardio.CardTerminal getTerminal() {
		return terminal;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public Object setAttribute(Object key, Object value) {
		if (value == null) {
			return attributes.remove(key);
		}
		return attributes.put(key, value);
	}

	@Override
	public String toString() {
		return "card terminal " + getName();
	}

}
