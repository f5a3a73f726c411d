/*
 * Watches card terminals and cards through the inherited connection monitor and hands each usable
 * card to the registered smartcard pools. When a card is inserted, offer asks a snapshot of the
 * pools whether any accepts it, and if one does it requests a connection. onConnected then asks
 * the pools again, first with the card and then with the connection, and leaves the connection
 * with the first pool that accepts both; otherwise it closes it. Registering the first pool starts
 * monitoring and removing the last one stops it. Pool failures are gathered into one message for
 * the replay reporter, which also receives status reports.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.security.smartcard.card.CardConnectionMonitor;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.EnumCardState;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.common.PresentationAdapter;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;
import de.obvara.tools.reporter.ReplayReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SmartcardPoolMonitor extends CardConnectionMonitor implements IReporterSupport {

	/**
	 * Shared instance returned by get; created when the class loads and replaced through set, so
	 * get returns whatever instance was set last.
	 */
	private static SmartcardPoolMonitor ACTIVE = new SmartcardPoolMonitor();

	private static final Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	public static SmartcardPoolMonitor get() {
		return ACTIVE;
	}

	public static void set(SmartcardPoolMonitor instance) {
		ACTIVE = instance;
	}

	/**
	 * Sends notification events to listeners added through addNotificationListener; stop clears
	 * it.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher(this);

	/**
	 * Serialises onConnected so two connections are never matched against the pools at the same
	 * time.
	 */
	private final Object lockConnect = new Object();

	/**
	 * Registered pools, guarded by the inherited lock; readers take copies through getPools.
	 */
	private final List<ISmartcardPool> pools = new ArrayList<>();

	/**
	 * Collects status and message reports from this monitor and passes them on to reporters added
	 * through addReporter.
	 */
	private final ReplayReporter reporter = new ReplayReporter(this);

	/**
	 * Flags passed with each error message report in offer, onConnected and onConnectionFailed;
	 * status reports pass 0 instead.
	 */
	private int reportingFlags = 3;

	/**
	 * Binds the monitor to the card system returned by CardSystem.get(); subclasses can build
	 * another instance and install it with set.
	 */
	protected SmartcardPoolMonitor() {
		super(CardSystem.get());
	}

	/**
	 * @param type
	 * @param listener
	 * @see de.obvara.tools.event.EventDispatcher#addNotificationListener(de.obvara.tools.event.EventType,
	 *      de.obvara.tools.event.INotificationListener)
	 */
	public void addNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * @param reporter
	 * @see ReplayReporter#addReporter(IReporter)
	 */
	public void addReporter(IReporter reporter) {
		this.reporter.addReporter(reporter);
	}

	/**
	 * Calls housekeeping on each pool after a card or terminal disappears, iterating over a copy
	 * so the pool list may change during the loop.
	 */
	protected void cleanup() {
		for (Iterator<ISmartcardPool> iter = getPools().iterator(); iter.hasNext();) {
			ISmartcardPool pool = iter.next();
			pool.housekeeping();
		}
	}

	/**
	 * Copies the list under the lock so callers can iterate without holding it and do not see
	 * later registrations.
	 */
	protected ArrayList<ISmartcardPool> getPools() {
		ArrayList<ISmartcardPool> result;
		synchronized (lock) {
			result = new ArrayList<>(pools);
		}
		return result;
	}

	/**
	 * @return the active reporter
	 * @see de.obvara.tools.reporter.IReporterSupport#getReporter()
	 */
	public IReporter getReporter() {
		return reporter;
	}

	protected int getReportingFlags() {
		return reportingFlags;
	}

	protected boolean isPoolAvailable() {
		synchronized (lock) {
			return pools.size() > 0;
		}
	}

	/**
	 * Offers a card to the given pools in order and stops at the first that accepts it; only then
	 * is a connection requested through connect.
	 */
	protected void offer(ICard card, List<ISmartcardPool> pools) {
		// only offer when valid
		EnumCardState cardState = card.getState();
		// Cards that are invalid, already held exclusively or inside a transaction are skipped
		// silently, and no pool is asked.
		if (cardState.isInvalid() || cardState.isConnectedExclusive() || cardState.isConnectedInTransaction()) {
			return;
		}
		boolean accepted = false;
		List<AcceptException> exceptionChain = new ArrayList<>();
		for (ISmartcardPool pool : pools) {
			// A pool that throws is recorded, and the next pool is still asked.
			try {
				if (pool.accept(card)) {
					accepted = true;
					break;
				}
			} catch (AcceptException e) {
				exceptionChain.add(e);
			}
		}
		if (accepted) {
			connect(card, pools);
		} else {
			// If every pool refuses and none throws, nothing is reported; with two exceptions the
			// text is the header naming the terminal, a blank line, then each message on its own
			// line.
			if (exceptionChain.size() > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append(Msg.getString("SmartcardPoolMonitor.ErrorNoPoolAvailableToAccept", card.getCardTerminal()
						.getName()));
				sb.append("\n");
				for (AcceptException e : exceptionChain) {
					sb.append("\n");
					sb.append(e.getLocalizedMessage());
				}
				getReporter().reportMessage(Msg.getString("SmartcardPoolMonitor.report.title"), sb.toString(),
						reportingFlags);
			}
		}
	}

	@Override
	protected void onCardInserted(ICard card) {
		super.onCardInserted(card);
		getReporter().reportStatus(Msg.getString("SmartcardPoolMonitor.reportCardInserted", card), 0);
		// The new card is offered to a snapshot of the pools taken now.
		List<ISmartcardPool> tempPools = getPools();
		offer(card, tempPools);
	}

	@Override
	protected void onCardRemoved(ICard card) {
		super.onCardRemoved(card);
		getReporter().reportStatus(Msg.getString("SmartcardPoolMonitor.reportCardRemoved", card), 0);
		cleanup();
	}

	@Override
	protected void onCardTerminalConnected(ICardTerminal cardTerminal) {
		super.onCardTerminalConnected(cardTerminal);
		getReporter().reportStatus(Msg.getString("SmartcardPoolMonitor.reportCardTerminalAdded", cardTerminal),
				0);
	}

	@Override
	protected void onCardTerminalDisconnected(ICardTerminal cardTerminal) {
		super.onCardTerminalDisconnected(cardTerminal);
		// Pools are tidied before the removal is reported, whereas onCardRemoved reports first.
		cleanup();
		getReporter().reportStatus(Msg.getString("SmartcardPoolMonitor.reportCardTerminalRemoved", cardTerminal),
				0);
	}

	/**
	 * The data argument is cast to a pool list, matching the list that offer passes to connect; a
	 * pool takes the connection only if it accepts the card and then the connection itself.
	 */
	protected void onConnected(ICardConnection connection, Object data) {
		List<AcceptException> exceptionChain = new ArrayList<>();
		List<ISmartcardPool> tempPools = (List<ISmartcardPool>) data;
		synchronized (lockConnect) {
			for (ISmartcardPool pool : tempPools) {
				try {
					if (pool.accept(connection.getCard())) {
						if (pool.accept(connection)) {
							IPresentationSupport presentationSupport = PresentationAdapter.create(pool);
							getReporter().reportStatus(
									Msg.getString("SmartcardPoolMonitor.reportPoolAcceptedCard",
											presentationSupport.getLabel()), 0);
							Log.info("" + this + " card " + connection.getCard() + " accepted by " + pool);
							// Returning here leaves the connection open for the accepting pool;
							// every other path closes it below.
							return;
						}
					}
				} catch (AcceptException e) {
					exceptionChain.add(e);
				}
			}
		}
		// No pool took the connection, so it is closed before any gathered failures are reported.
		connection.close(0);
		if (exceptionChain.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(Msg.getString("SmartcardPoolMonitor.ErrorNoPoolAvailableToAccept", connection
					.getCardTerminal().getName()));
			sb.append("\n");
			for (AcceptException e : exceptionChain) {
				sb.append("\n");
				sb.append(e.getLocalizedMessage());
			}
			getReporter().reportMessage(Msg.getString("SmartcardPoolMonitor.report.title"), sb.toString(),
					reportingFlags);
		}
	}

	@Override
	protected void onConnectionFailed(ICard card, Object data, CardException e) {
		super.onConnectionFailed(card, data, e);
		String text = Msg.getString("SmartcardPoolMonitor.cardNotSupported", card.getCardTerminal().getName());
		getReporter().reportMessage(Msg.getString("SmartcardPoolMonitor.report.title"), text, reportingFlags);
	}

	/**
	 * Offers every card the monitor currently knows to just this pool, on the event executor;
	 * nothing happens when there is no executor. The card list is taken at call time, not when the
	 * task runs.
	 */
	public void refresh(final ISmartcardPool pool) {
		if (getEventExecutor() == null) {
			return;
		}
		final List<ICard> tempCards = getCards();
		getEventExecutor().submit(new Runnable() {
			@Override
			public void run() {
				for (Iterator<ICard> iter = tempCards.iterator(); iter.hasNext();) {
					ICard card = iter.next();
					offer(card, ListTools.with(pool));
				}
			}
		});
	}

	/**
	 * The first registration starts the monitor before the pool is added; refresh then gives the
	 * pool the cards already present.
	 */
	public void registerPool(final ISmartcardPool pool) {
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "" + this + " register pool " + pool);
		}
		synchronized (lock) {
			if (pools.isEmpty()) {
				start();
			}
			pools.add(pool);
			refresh(pool);
		}
	}

	/**
	 * @param type
	 * @param listener
	 * @see de.obvara.tools.event.EventDispatcher#removeNotificationListener(de.obvara.tools.event.EventType,
	 *      de.obvara.tools.event.INotificationListener)
	 */
	public void removeNotificationListener(EventType type, INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * @param reporter
	 * @see ReplayReporter#removeReporter(IReporter)
	 */
	public void removeReporter(IReporter reporter) {
		this.reporter.removeReporter(reporter);
	}

	protected void setReportingFlags(int reportingFlags) {
		this.reportingFlags = reportingFlags;
	}

	@Override
	public void stop() {
		super.stop();
		synchronized (lock) {
			pools.clear();
		}
		dispatcher.clear();
	}

	protected void triggerChanged(Object prop, Object oldValue, Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, prop, oldValue, newValue));
	}

	/**
	 * Runtime exceptions from listeners are logged and swallowed, so a failing listener never
	 * reaches the caller.
	 */
	protected void triggerEvent(Event event) {
		try {
			dispatcher.triggerEvent(event);
		} catch (RuntimeException e) {
			Log.log(Level.SEVERE, "unexpected exception in SmartcardPoolMonitor.triggerEvent", e);
		}
	}

	/**
	 * Whenever the list is empty after removal, stop runs and clears the listeners too; this also
	 * happens when the pool was never registered and the list was already empty.
	 */
	public void unregisterPool(ISmartcardPool pool) {
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "" + this + " unregister pool " + pool);
		}
		synchronized (lock) {
			pools.remove(pool);
			if (pools.isEmpty()) {
				stop();
			}
		}
	}

}
