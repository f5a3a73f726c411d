package de.obvara.security.smartcard.model.app;

import de.obvara.security.smartcard.card.CardConnectionMonitor;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.EnumCardState;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.MessageBundle;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Given some system information for starting and stopping card applications.
 * 
 * The current monitor provides a callback when terminals asynchronously change
 * their status (as they can happen with reader plug-ins for example).
 * 
 * 
 */
public class ActiveCardApplicationMonitor extends CardConnectionMonitor {

	/**
	 * Snapshot of the monitor, built under the lock and carried as the new value of "state" change
	 * events.
	 */
	public static class State {

		private final List<ICardTerminal> cardTerminals;

		private final String activeCardStateMessage;

		private final ICardApplication activeCardApplication;

		private final ICardTerminal activeCardTerminal;

		public State(List<ICardTerminal> cardTerminals,
				ICardTerminal activeCardTerminal, String activeCardStateMessage,
				ICardApplication activeCardApplication) {
			super();
			this.cardTerminals = cardTerminals;
			this.activeCardStateMessage = activeCardStateMessage;
			this.activeCardApplication = activeCardApplication;
			this.activeCardTerminal = activeCardTerminal;
		}

		public ICardApplication getActiveCardApplication() {
			return activeCardApplication;
		}

		public String getActiveCardStateMessage() {
			return activeCardStateMessage;
		}

		public ICardTerminal getActiveCardTerminal() {
			return activeCardTerminal;
		}

		public List<ICardTerminal> getCardTerminals() {
			return cardTerminals;
		}

	}

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private static Logger Log = PACKAGE.Log;

	private final Class<? extends ICardApplication> cardApplicationType;

	private ICardApplication activeCardApplication;

	private ICardTerminal activeCardTerminal;

	private String activeCardStateMessage;

	private ICard activeCard;

	private static final MessageBundle Msg = PACKAGE.Messages;

	public ActiveCardApplicationMonitor(ICardSystem cardSystem,
			Class<? extends ICardApplication> cardApplicationType) {
		super(cardSystem);
		if (cardApplicationType == null) {
			throw new NullPointerException("card application type can't be null");
		}
		this.cardApplicationType = cardApplicationType;
	}

	public void addNotificationListener(final EventType eventType,
			final INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	protected State createState() {
		// Arrays.asList gives a fixed-size list backed by the terminal array returned here.
		return new State(Arrays.asList(getCardSystem().getCardTerminals()),
				activeCardTerminal, activeCardStateMessage, activeCardApplication);
	}

	public Class<? extends ICardApplication> getCardApplicationType() {
		return cardApplicationType;
	}

	protected String getCardNoApplicationMessage() {
		return Msg.getString("CardApplicationMonitor.noApplication"); //$NON-NLS-1$
	}

	/**
	 * Holding the lock keeps the four values consistent with each other.
	 */
	public State getState() {
		synchronized (lock) {
			return createState();
		}
	}

	@Override
	protected void onCardInserted(ICard card) {
		super.onCardInserted(card);
		State state;
		synchronized (lock) {
			// Only the first inserted card becomes active. Later insertions are ignored until the
			// active card goes away or another terminal is selected.
			if (activeCard != null) {
				// there is already an active card - do nothing
				return;
			}
			select(card.getCardTerminal());
			state = createState();
		}
		// Fired after leaving the lock, so listeners do not run while holding it. The old value is
		// always null.
		triggerEvent(new AttributeChangedEvent(this, "state", null, state));
	}

	@Override
	protected void onCardRemoved(final ICard card) {
		super.onCardRemoved(card);
		State state;
		synchronized (lock) {
			// Identity comparison with the card chosen by select.
			if (card != activeCard) {
				// not the active card - do nothing
				return;
			}
			/*
			 * The active card has been removed.
			 * 
			 * Select a new card. We could check the insertion order to determine the
			 * most recent card. However, for the current selector terminal might be a
			 * better choice.
			 */
			select(card.getCardTerminal());
			state = createState();
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null, state));
	}

	@Override
	protected void onCardTerminalConnected(final ICardTerminal cardTerminal) {
		super.onCardTerminalConnected(cardTerminal);
		State state;
		synchronized (lock) {
			// A newly connected terminal is adopted only when no terminal is active.
			if (activeCardTerminal == null) {
				select(cardTerminal);
			}
			state = createState();
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null, state));
	}

	@Override
	protected void onCardTerminalDisconnected(final ICardTerminal cardTerminal) {
		super.onCardTerminalDisconnected(cardTerminal);
		State state;
		synchronized (lock) {
			if (activeCardTerminal == cardTerminal) {
				ICardTerminal[] cardTerminals = getCardSystem().getCardTerminals();
				// Falls back to the first remaining terminal. With none left, select(null) clears
				// the card and the application.
				if (cardTerminals.length == 0) {
					select(null);
				} else {
					select(cardTerminals[0]);
				}
			}
			state = createState();
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null, state));
	}

	/**
	 * Once a connection to a card is established we instantiate the card product
	 * and application objects for it.
	 */
	@Override
	protected void onConnected(ICardConnection cardConnection, Object userData) {
		State state;
		synchronized (lock) {
			// A connection is kept only if no application exists yet and it belongs to the current
			// active card. Anything else is closed so it is not left open.
			if (activeCardApplication != null
					|| cardConnection.getCard() != activeCard) {
				if (Log.isLoggable(Level.FINEST)) {
					Log.finest("" + this + " ignore duplicate connect"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// ignore duplicate or stale connection - release it
				try {
					// A failure to close a discarded connection is ignored.
					cardConnection.close(0);
				} catch (CardException e) {
				}
				return;
			}
			try {
				if (Log.isLoggable(Level.FINEST)) {
					Log.finest("" + this + " create product and application"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// If the product lookup or the application creation throws, the catch below sets
				// the unsupported message. A null application means the product lacks the
				// requested type.
				activeCardApplication = CardProductTools.getCardProduct(
						cardConnection).createCardApplication(cardConnection,
						getCardApplicationType());
				if (activeCardApplication == null) {
					if (Log.isLoggable(Level.FINE)) {
						Log.finest("" + this + " application " //$NON-NLS-1$
								+ getCardApplicationType().getName()
								+ " not found");
					}
					activeCardStateMessage = getCardNoApplicationMessage();
					// A CardException from this close falls into the catch below, which replaces
					// the message with the unsupported text and closes again.
					cardConnection.close(1);
				} else {
					if (Log.isLoggable(Level.FINEST)) {
						Log.finest("" + this + " application " //$NON-NLS-1$
								+ getCardApplicationType().getName() + " connected");
					}
					activeCardStateMessage = getCardConnectedMessage();
				}
			} catch (Exception e) {
				if (Log.isLoggable(Level.FINEST)) {
					Log.log(Level.FINEST, "" + this //$NON-NLS-1$
							+ " disconnect; application " //$NON-NLS-1$
							+ getCardApplicationType() + " exception", e); //$NON-NLS-1$
				}
				// no supported card product - do nothing
				activeCardStateMessage = getCardUnsupportedMessage();
				try {
					cardConnection.close(1);
				} catch (CardException e1) {
					Log.log(Level.WARNING, "" + this + " disconnect failed;" //$NON-NLS-1$ //$NON-NLS-2$
							+ " application " + getCardApplicationType());
				}
			}
			state = createState();
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null, state));
	}

	@Override
	protected void onConnectionFailed(ICard card, Object userData,
			TaskFailed taskFailed) {
		State state;
		synchronized (lock) {
			// As in onConnected, the card is compared with the active card here.
			if (activeCardApplication != null || card != activeCard) {
				if (Log.isLoggable(Level.FINEST)) {
					Log.finest("" + this + " ignore duplicate connect"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// ignore duplicate - situation due to remove/insert timing
				return;
			}
			activeCardStateMessage = getCardConnectionFailedMessage(taskFailed);
			state = createState();
		}
		// Logged after leaving the lock.
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "" + this + " connection to " + card + " failed",
					taskFailed);
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null, state));
	}

	public void removeNotificationListener(final EventType eventType,
			final INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	/**
	 * Make cardTerminal the new active card terminal.
	 * 
	 * The active card application is disconnected. A check if we can connect
	 * the current card is only scheduled. It is up to the client to inspect the
	 * state to see success.
	 * 
	 * @param cardTerminal
	 *            The new active card terminal. {@code null} will disconnect the
	 *            active application.
	 */
	protected void select(ICardTerminal cardTerminal) {
		// Callers must hold the lock. The terminal, card and message are set before the old
		// application is closed, and a new connect is scheduled only afterwards.
		activeCardTerminal = cardTerminal;
		activeCard = cardTerminal == null ? null : cardTerminal.getCard();
		if (Log.isLoggable(Level.FINEST)) {
			Log.finest("" + this + " select terminal " + cardTerminal + ", card "
					+ activeCard);
		}
		activeCardStateMessage = getCardStateMessage(activeCard);
		// The old connection is closed before the reference is dropped, otherwise it would stay
		// open.
		if (activeCardApplication != null) {
			ICardConnection cardConnection;
			try {
				cardConnection = activeCardApplication.getCardConnection();
				cardConnection.close(0);
			} catch (CardException e) {
				Log.log(Level.WARNING, "" + this + " disconnect failed; "
						+ "active application " + activeCardApplication + "; "
						+ "active terminal " + activeCardTerminal);
			}
		}
		// Cleared even if closing failed.
		activeCardApplication = null;
		// schedule a later connection if we are already started
		if ((activeCard != null) && isStarted()) {
			EnumCardState state = activeCard.getState();
			// Only shared or unconnected cards are connected. In other states the plain card state
			// message stays.
			if (state.isConnectedShared() || state.isNotConnected()) {
				activeCardStateMessage = getCardConnectingMessage();
				// Asynchronous: the result arrives later in onConnected or onConnectionFailed.
				connect(activeCard, null);
			}
		}
	}

	/**
	 * Make cardTerminal the new active card terminal.
	 * 
	 * The active card application is disconnected. A check if we can connect the
	 * current card is only scheduled. It is up to the client to react on state
	 * change events.
	 * 
	 * @param cardTerminal
	 *            The new active card terminal. {@code null} will disconnect the
	 *            active application.
	 */
	public void setActiveCardTerminal(final ICardTerminal cardTerminal) {
		State state;
		synchronized (lock) {
			// Null, disposed or already active terminals are ignored. Clearing the selection
			// happens only through stop or terminal disconnect.
			if ((cardTerminal == null) || cardTerminal.isDisposed()
					|| (activeCardTerminal == cardTerminal)) {
				return;
			}
			select(cardTerminal);
			state = createState();
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null, state));
	}

	@Override
	public void stop() {
		super.stop();
		synchronized (lock) {
			// select(null) closes any active application and schedules no new connect. No event is
			// fired here.
			select(null);
		}
	}

	protected void triggerEvent(final Event event) {
		// if we are stopped mute all events. There are not clients any longer.
		if (!isStarted()) {
			return;
		}
		dispatcher.triggerEvent(event);
	}

}
