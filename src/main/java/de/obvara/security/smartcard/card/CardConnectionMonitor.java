package de.obvara.security.smartcard.card;

import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.message.MessageBundleTools;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Watches the card terminals of a card system (polling, every {@link #getInterval()} ms) and
 * reports terminals connected and disconnected and cards inserted and removed to the
 * <code>on...</code> hooks; {@link #connect(ICard, Object)} connects to a card in the
 * background and reports to {@link #onConnected(ICardConnection, Object)} or
 * {@link #onConnectionFailed(ICard, Object, TaskFailed)}.
 */
public class CardConnectionMonitor {

	protected final Object lock = new Object();

	private final ICardSystem cardSystem;

	private final Set<ICardTerminal> terminals = new LinkedHashSet<ICardTerminal>();

	private final Map<ICardTerminal, ICard> cards = new HashMap<ICardTerminal, ICard>();

	private long interval = 500;

	private Thread thread;

	private ExecutorService eventExecutor;

	public CardConnectionMonitor(ICardSystem cardSystem) {
		super();
		this.cardSystem = cardSystem;
	}

	/**
	 * Connect to <code>card</code> in the background.
	 */
	public void connect(final ICard card, final Object userData) {
		Thread connector = new Thread(() -> CardTools.connectShared(card,
				new ITaskCallback<ICardConnection>() {
					public void failed(TaskFailed failure) {
						onConnectionFailed(card, userData, failure);
					}

					public void finished(ICardConnection connection) {
						onConnected(connection, userData);
					}
				}), "card connect " + card);
		connector.setDaemon(true);
		connector.start();
	}

	public ICardSystem getCardSystem() {
		return cardSystem;
	}

	/**
	 * The single (daemon) thread on which subclasses handle the monitor's events one after the
	 * other, created on first use.
	 */
	protected ExecutorService getEventExecutor() {
		synchronized (lock) {
			if (eventExecutor == null) {
				eventExecutor = Executors.newSingleThreadExecutor(r -> {
					Thread t = new Thread(r, "card connection events");
					t.setDaemon(true);
					return t;
				});
			}
			return eventExecutor;
		}
	}

	public long getInterval() {
		return interval;
	}

	public boolean isStarted() {
		synchronized (lock) {
			return thread != null;
		}
	}

	protected void onCardInserted(ICard card) {
	}

	protected void onCardRemoved(ICard card) {
	}

	protected void onCardTerminalConnected(ICardTerminal cardTerminal) {
	}

	protected void onCardTerminalDisconnected(ICardTerminal cardTerminal) {
	}

	protected void onConnected(ICardConnection cardConnection, Object userData) {
	}

	protected void onConnectionFailed(ICard card, Object userData, TaskFailed cause) {
	}

	/**
	 * Compare the terminals and cards with the last look and report the changes.
	 */
	protected void poll() {
		ICardTerminal[] current = cardSystem.getCardTerminals();
		Set<ICardTerminal> now = new LinkedHashSet<ICardTerminal>(java.util.Arrays.asList(current));
		for (ICardTerminal terminal : new LinkedHashSet<ICardTerminal>(terminals)) {
			if (!now.contains(terminal)) {
				terminals.remove(terminal);
				ICard card = cards.remove(terminal);
				if (card != null) {
					onCardRemoved(card);
				}
				onCardTerminalDisconnected(terminal);
			}
		}
		for (ICardTerminal terminal : now) {
			if (terminals.add(terminal)) {
				onCardTerminalConnected(terminal);
			}
			ICard card = terminal.getCard();
			ICard known = cards.get(terminal);
			if (known != null && known != card) {
				cards.remove(terminal);
				onCardRemoved(known);
			}
			if (card != null && known != card) {
				cards.put(terminal, card);
				onCardInserted(card);
			}
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * Start watching (a daemon thread); the current terminals and cards are reported first.
	 */
	public void start() {
		synchronized (lock) {
			if (thread != null) {
				return;
			}
			thread = new Thread(this::run, "card connection monitor");
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void run() {
		while (true) {
			synchronized (lock) {
				if (thread != Thread.currentThread()) {
					return;
				}
			}
			try {
				poll();
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				// a terminal failing must not end the monitor
			}
		}
	}

	public void stop() {
		synchronized (lock) {
			if (thread != null) {
				thread.interrupt();
				thread = null;
			}
		}
	}


	private static final MessageBundle Msg = MessageBundleTools.getMessageBundle(CardConnectionMonitor.class);

	/**
	 * The text shown once a card is connected.
	 */
	protected String getCardConnectedMessage() {
		return Msg.getString("CardConnectionMonitor.cardConnected"); //$NON-NLS-1$
	}

	/**
	 * The text shown while a card is being connected.
	 */
	protected String getCardConnectingMessage() {
		return Msg.getString("CardConnectionMonitor.cardConnecting"); //$NON-NLS-1$
	}

	/**
	 * The text shown when connecting a card failed.
	 */
	protected String getCardConnectionFailedMessage(TaskFailed taskFailed) {
		Throwable cause = taskFailed.getCause() != null ? taskFailed.getCause() : taskFailed;
		return Msg.getString("CardConnectionMonitor.cardConnectionFailed", cause.getMessage()); //$NON-NLS-1$
	}

	/**
	 * The text for the state of <code>card</code>; <code>card</code> may be null (no card).
	 */
	protected String getCardStateMessage(ICard card) {
		if (card == null) {
			return Msg.getString("CardConnectionMonitor.noCard"); //$NON-NLS-1$
		}
		return Msg.getString("CardConnectionMonitor.cardState." + card.getState().name()); //$NON-NLS-1$
	}

	/**
	 * The text shown when no card product supports the card.
	 */
	protected String getCardUnsupportedMessage() {
		return Msg.getString("CardConnectionMonitor.cardUnsupported"); //$NON-NLS-1$
	}
}
