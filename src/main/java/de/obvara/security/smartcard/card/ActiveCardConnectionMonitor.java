/*
 * Builds on the polling hooks of CardConnectionMonitor to hold at most one active terminal and one
 * connection to the card in it. Terminal and card changes from the poll thread, and connection
 * results from the background connect threads, all update the two fields under the inherited lock.
 * Each update captures a State snapshot while holding the lock. The event is then fired after the
 * lock is released, so listeners never run while the lock is held. Connecting is always started
 * outside the lock, and its result is accepted or closed in onConnected.
 */
package de.obvara.security.smartcard.card;

import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps one card terminal active (the first one, or the one selected) and a connection to the
 * card in it; every change is announced as AttributeChangedEvent "state" with the new
 * {@link State}.
 */
public class ActiveCardConnectionMonitor extends CardConnectionMonitor {

	/**
	 * The terminals, the active one and the connection to its card (null while there is
	 * none).
	 */
	public static class State {

		private final List<ICardTerminal> cardTerminals;

		private final ICardTerminal activeCardTerminal;

		private final ICardConnection activeCardConnection;

		public State(List<ICardTerminal> cardTerminals, ICardTerminal activeCardTerminal,
				ICardConnection activeCardConnection) {
			super();
			this.cardTerminals = cardTerminals;
			this.activeCardTerminal = activeCardTerminal;
			this.activeCardConnection = activeCardConnection;
		}

		public ICardConnection getActiveCardConnection() {
			return activeCardConnection;
		}

		public ICardTerminal getActiveCardTerminal() {
			return activeCardTerminal;
		}

		public List<ICardTerminal> getCardTerminals() {
			return cardTerminals;
		}

	}

	/**
	 * Events carry this monitor as their source.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * Guarded by lock; null until a terminal is connected or one is selected.
	 */
	private ICardTerminal activeCardTerminal;

	/**
	 * Guarded by lock; it only ever belongs to the card in activeCardTerminal.
	 */
	private ICardConnection activeCardConnection;

	public ActiveCardConnectionMonitor(ICardSystem cardSystem) {
		super(cardSystem);
	}

	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	protected State createState() {
		// Callers hold lock; the terminal list is read fresh from the card system on each call.
		return new State(Arrays.asList(getCardSystem().getCardTerminals()), activeCardTerminal,
				activeCardConnection);
	}

	public State getState() {
		synchronized (lock) {
			return createState();
		}
	}

	@Override
	protected void onCardInserted(ICard card) {
		synchronized (lock) {
			// Only a card in the active terminal is connected; cards in other terminals are
			// ignored.
			if (card.getCardTerminal() != activeCardTerminal) {
				return;
			}
		}
		connect(card, null);
	}

	@Override
	protected void onCardRemoved(ICard card) {
		State state;
		synchronized (lock) {
			// A removed card that is not the connected one changes nothing and fires no event.
			if (activeCardConnection == null || activeCardConnection.getCard() != card) {
				return;
			}
			activeCardConnection = null;
			state = createState();
		}
		changed(state);
	}

	@Override
	protected void onCardTerminalConnected(ICardTerminal cardTerminal) {
		State state;
		synchronized (lock) {
			// The first terminal to appear becomes active, and later terminals never replace it.
			// An event is still fired so that listeners see the new terminal list.
			if (activeCardTerminal == null) {
				activeCardTerminal = cardTerminal;
			}
			state = createState();
		}
		changed(state);
	}

	@Override
	protected void onCardTerminalDisconnected(ICardTerminal cardTerminal) {
		ICard card = null;
		State state;
		synchronized (lock) {
			// When the active terminal goes, the first remaining terminal takes its place, or null
			// if none remains. The connection is dropped and, after the event, its card (if any)
			// is connected.
			if (activeCardTerminal == cardTerminal) {
				ICardTerminal[] terminals = getCardSystem().getCardTerminals();
				activeCardTerminal = terminals.length == 0 ? null : terminals[0];
				activeCardConnection = null;
				card = activeCardTerminal == null ? null : activeCardTerminal.getCard();
			}
			state = createState();
		}
		changed(state);
		if (card != null) {
			connect(card, null);
		}
	}

	@Override
	protected void onConnected(ICardConnection cardConnection, Object userData) {
		State state;
		synchronized (lock) {
			// A connection that finishes after the active terminal changed, or while one is
			// already held, is closed, so that at most one connection is kept.
			if (cardConnection.getCardTerminal() != activeCardTerminal
					|| activeCardConnection != null) {
				close(cardConnection);
				return;
			}
			activeCardConnection = cardConnection;
			state = createState();
		}
		changed(state);
	}

	@Override
	protected void onConnectionFailed(ICard card, Object userData, TaskFailed cause) {
		// A failure changes no field; the current state is only announced again.
		changed(getState());
	}

	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Make <code>cardTerminal</code> the active terminal and connect to its card.
	 */
	public void setActiveCardTerminal(ICardTerminal cardTerminal) {
		ICard card;
		State state;
		synchronized (lock) {
			// Selecting the active terminal again does nothing. A null terminal clears the
			// selection, and no connection is started.
			if (cardTerminal == activeCardTerminal) {
				return;
			}
			if (activeCardConnection != null) {
				close(activeCardConnection);
				activeCardConnection = null;
			}
			activeCardTerminal = cardTerminal;
			card = cardTerminal == null ? null : cardTerminal.getCard();
			state = createState();
		}
		changed(state);
		if (card != null) {
			connect(card, null);
		}
	}

	@Override
	public void stop() {
		// Polling is stopped first, then the held connection is closed; the active terminal is
		// kept.
		super.stop();
		synchronized (lock) {
			if (activeCardConnection != null) {
				close(activeCardConnection);
				activeCardConnection = null;
			}
		}
	}

	private void changed(State state) {
		// The old value is always null; only the new snapshot is passed.
		dispatcher.triggerEvent(new AttributeChangedEvent(this, "state", null, state));
	}

	private static void close(ICardConnection connection) {
		try {
			// Close failures are ignored, so callers always go on to clear their own state.
			connection.close(0);
		} catch (CardException e) {
			// gone anyway
		}
	}

}
