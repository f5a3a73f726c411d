/*
 * Wraps one javax.smartcardio CardTerminal and keeps at most one PCSCCard for the card now in it.
 * getCard polls isCardPresent and brings the cached card up to date: a missing card is invalidated
 * and dropped, and a present card gets a new object when there is none or the old one is invalid.
 * Each change is announced as a CardEvent, removal before insertion, after the lock is released.
 * dispose marks the terminal gone, invalidates the card and runs the registered finalizers;
 * getState then reports INVALID.
 */
package de.obvara.security.smartcard.pcsc;

import de.obvara.security.smartcard.card.CardEvent;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.EnumCardState;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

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

	/**
	 * Guarded by this; emptied on each freeSecondaryResources, so a registered finalizer runs
	 * once.
	 */
	private final List<Runnable> finalizers = new ArrayList<Runnable>();

	private final EventDispatcher eventDispatcher = new EventDispatcher(this);

	private PCSCCard card;

	private volatile boolean disposed;

	public PCSCCardTerminal(ICardSystem cardSystem, javax.smartcardio.CardTerminal terminal) {
		super();
		this.cardSystem = cardSystem;
		this.terminal = terminal;
	}

	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		eventDispatcher.addNotificationListener(type, listener);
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
			// The direct connection gets its own PCSCCard, apart from the cached one, so getCard
			// and getState never see it.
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
			// Copies and clears under the lock, then runs outside it, so a finalizer added during
			// the run is kept for the next call instead of changing the list being walked.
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
	 * The card now present; a new card object when the card was exchanged. Insertion and
	 * removal are announced as {@link CardEvent}.
	 */
	public ICard getCard() {
		boolean present;
		try {
			// A disposed terminal or any smartcardio error counts as no card present.
			present = !isDisposed() && terminal.isCardPresent();
		} catch (javax.smartcardio.CardException e) {
			present = false;
		}
		PCSCCard removed = null;
		PCSCCard inserted = null;
		PCSCCard result;
		synchronized (this) {
			if (!present) {
				if (card != null) {
					card.invalidate();
					removed = card;
					card = null;
				}
			} else if (card == null || card.getState().isInvalid()) {
				removed = card;
				card = new PCSCCard(this, null);
				inserted = card;
			}
			result = card;
		}
		// Events fire outside the synchronized block, so listeners do not run while the terminal
		// is locked.
		if (removed != null) {
			eventDispatcher.triggerEvent(new CardEvent(this, removed, false));
		}
		if (inserted != null) {
			eventDispatcher.triggerEvent(new CardEvent(this, inserted, true));
		}
		return result;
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
		// Polls the reader through getCard, so asking for the state can itself fire card events;
		// no card maps to UNAVAILABLE.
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

	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		eventDispatcher.removeNotificationListener(type, listener);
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
