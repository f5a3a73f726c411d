/*
 * Binds one application type to an active card terminal and its card, keeping at most one
 * application instance alive for them. The inherited monitor callbacks for card insertion, card
 * removal, terminal connection and terminal disconnection call selectTerminalAndCard under the
 * inherited lock. That method closes any previous application's connection and, once started,
 * requests a connection. The later onConnected or onConnectionFailed callback sets the application
 * and the status message. Most changes then send a "state" AttributeChangedEvent carrying a State
 * snapshot, and getState returns the same snapshot on demand.
 */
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
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.MessageBundle;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This monitor will continuously try to bind the "active" (currently in use in
 * this context) card application with the lifecycle of the choosen
 * {@link ICardTerminal} and the attached {@link ICard}.
 */
public class ActiveCardApplicationMonitor extends CardConnectionMonitor {

	/**
	 * Snapshot of the monitor's fields, built by createState while the lock is held so that all
	 * four values belong to one moment; the constructor stores the terminal list reference it is
	 * given.
	 */
	public static class State {

		private final List<ICardTerminal> cardTerminals;

		private final ICardApplication activeCardApplication;

		private final String activeCardStateMessage;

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

	/**
	 * The application interface requested from the card product in onConnected; the constructor
	 * rejects null.
	 */
	private final Class<? extends ICardApplication> cardApplicationType;

	/**
	 * Non-null only after onConnected created an application, until the next selectTerminalAndCard
	 * closes its connection and clears it.
	 */
	private ICardApplication activeCardApplication;

	private ICardTerminal activeCardTerminal;

	private String activeCardStateMessage;

	/**
	 * Compared by identity in onCardRemoved and onConnected; null when the selected terminal holds
	 * no card or after stop.
	 */
	private ICard activeCard;

	private static final MessageBundle Msg = PACKAGE.Messages;

	public ActiveCardApplicationMonitor(ICardSystem cardSystem,
			Class<? extends ICardApplication> cardApplicationType) {
		super(cardSystem);
		if (cardApplicationType == null) {
			throw new NullPointerException(
					"card application type can't be null");
		}
		this.cardApplicationType = cardApplicationType;
	}

	public void addNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.addNotificationListener(eventType, listener);
	}

	protected State createState() {
		return new State(getCardTerminals(), activeCardTerminal, activeCardStateMessage, activeCardApplication);
	}

	public Class<? extends ICardApplication> getCardApplicationType() {
		return cardApplicationType;
	}

	protected String getCardNoApplicationMessage() {
		return Msg.getString("CardApplicationMonitor.noApplication");
	}

	/**
	 * @return The state of the card attached to the active card terminal.
	 */
	public State getState() {
		synchronized (lock) {
			return createState();
		}
	}

	@Override
	protected void onCardInserted(ICard card) {
		super.onCardInserted(card);
		synchronized (lock) {
			// ignore card insertion if there is already an active card
			if (activeCard != null) {
				return;
			}
			selectTerminalAndCard(card.getCardTerminal(), card);
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null,
				getState()));
	}

	@Override
	protected void onCardRemoved(ICard card) {
		super.onCardRemoved(card);
		synchronized (lock) {
			// ignore card removal if card is not the active card
			if (card != activeCard) {
				return;
			}
			// Keeps the terminal selected but drops the card, which closes and clears the current
			// application.
			selectTerminalAndCard(card.getCardTerminal(), null);
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null,
				getState()));
	}

	@Override
	protected void onCardTerminalConnected(ICardTerminal cardTerminal) {
		super.onCardTerminalConnected(cardTerminal);
		synchronized (lock) {
			// A newly connected terminal is adopted only while no real terminal is selected; the
			// state event fires in either case.
			if (activeCardTerminal == null
					|| activeCardTerminal == NoCardTerminal) {
				selectTerminalAndCard(cardTerminal, cardTerminal.getCard());
			}
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null,
				getState()));
	}

	@Override
	protected void onCardTerminalDisconnected(ICardTerminal cardTerminal) {
		super.onCardTerminalDisconnected(cardTerminal);
		synchronized (lock) {
			if (activeCardTerminal == cardTerminal) {
				// Falls back to the first terminal from getCardTerminals and whatever card it
				// currently holds.
				ICardTerminal firstCardTerminal = getCardTerminals().get(0);
				selectTerminalAndCard(firstCardTerminal,
						firstCardTerminal.getCard());
			}
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null,
				getState()));
	}

	/**
	 * Manage the state in case the connection request is successful. Try to create
	 * a card application from the new connection and notify
	 * 
	 * @param connection
	 * @param data
	 */
	@Override
	protected void onConnected(ICardConnection connection, Object data) {
		synchronized (lock) {
			// we already have an active card application or the card is not the active one
			if (activeCardApplication != null || connection.getCard() != activeCard) {
				if (Log.isLoggable(Level.FINEST)) {
					Log.finest("" + this + " disconnect; active application "
							+ activeCardApplication + "; active terminal "
							+ activeCardTerminal + "; new card "
							+ connection.getCard());
				}
				connection.close(0);
				return;
			}
			try {
				ICardProduct cardProduct = CardProductTools.getCardProduct(connection);
				activeCardApplication = cardProduct.createCardApplication(connection, getCardApplicationType());
				// The product returns null when the card lacks the requested application; the
				// connection is then closed and the status message reports no application.
				if (activeCardApplication == null) {
					if (Log.isLoggable(Level.FINE)) {
						Log.finest("" + this + " application "
								+ getCardApplicationType().getName()
								+ " not found");
					}
					activeCardStateMessage = getCardNoApplicationMessage();
					connection.close(1);
				} else {
					if (Log.isLoggable(Level.FINEST)) {
						Log.finest("" + this + " application "
								+ getCardApplicationType().getName()
								+ " connected");
					}
					activeCardStateMessage = getCardConnectedMessage();
				}
			} catch (Exception e) {
				if (Log.isLoggable(Level.FINEST)) {
					Log.log(Level.FINEST, "" + this + " disconnect; application "
							+ getCardApplicationType() + " exception", e);
				}
				activeCardStateMessage = getCardUnsupportedMessage();
				connection.close(1);
			}
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null,
				getState()));
	}

	@Override
	protected void onConnectionFailed(ICard card, Object data, CardException e) {
		synchronized (lock) {
			// The card stays active; only the message reports the failure, and no retry is started
			// here.
			activeCardStateMessage = getCardConnectionFailedMessage(e);
		}
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "" + this + " connection to " + card + " failed", e);
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null,
				getState()));
	}

	public void removeNotificationListener(EventType eventType,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(eventType, listener);
	}

	/**
	 * Callers hold the lock; every shown caller does. The new terminal and card are stored first,
	 * so a later onConnected compares against them. The old application is cleared before connect,
	 * so onConnected's null check can pass for the new connection.
	 */
	protected void selectTerminalAndCard(ICardTerminal cardTerminal, ICard card) {
		this.activeCardTerminal = cardTerminal;
		this.activeCard = card;
		if (Log.isLoggable(Level.FINEST)) {
			Log.finest("" + this + " select terminal " + cardTerminal + ", card " + card);
		}
		// Default message for the card's state; it is replaced by the connecting message when a
		// connection is requested below.
		activeCardStateMessage = getCardStateMessage(card);
		if (activeCardApplication != null
				&& activeCardApplication.getCardConnection().isValid()) {
			activeCardApplication.getCardConnection().close(0);
		}
		activeCardApplication = null;
		// if not started yet, we won't do anything automatically
		if (card != null && isStarted()) {
			EnumCardState cardState = card.getState();
			// A connection is requested only when the card is unconnected or connected in shared
			// mode; other states keep the card-state message and leave activeCardApplication null.
			if (cardState.isConnectedShared() || cardState.isNotConnected()) {
				// as we have control on this connection we can force a first try
				activeCardStateMessage = getCardConnectingMessage();
				// we connect but of course we want to receive onConnected
				// callback to analyze result and set state
				connect(card, null);
			}
		}
	}

	public void setActiveCardTerminal(ICardTerminal cardTerminal) {
		synchronized (lock) {
			// Terminals not reported by getCardTerminals are ignored, and no event is sent.
			if (!getCardTerminals().contains(cardTerminal)) {
				return;
			}
			// Reselecting the current terminal is a no-op, so the existing application is not
			// closed and reconnected.
			if (activeCardTerminal == cardTerminal) {
				return;
			}
			selectTerminalAndCard(cardTerminal, cardTerminal.getCard());
		}
		triggerEvent(new AttributeChangedEvent(this, "state", null,
				getState()));
	}

	@Override
	public void stop() {
		super.stop();
		synchronized (lock) {
			// Clears the selection and closes any open application; no state event is triggered
			// from this method.
			selectTerminalAndCard(null, null);
		}
	}

	protected void triggerEvent(Event event) {
		// Events raised while the monitor is not started are dropped and not replayed, so
		// listeners should read getState after starting.
		if (!isStarted()) {
			// don't send events while not started
			return;
		}
		dispatcher.triggerEvent(event);
	}

}
