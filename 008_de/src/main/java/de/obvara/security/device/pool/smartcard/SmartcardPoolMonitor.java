package de.obvara.security.device.pool.smartcard;

import de.obvara.security.smartcard.card.CardConnectionMonitor;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.EnumCardState;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationAdapter;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;
import de.obvara.tools.reporter.ReplayReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton that hands inserted cards to the registered pools. It starts capturing card events
 * when the first pool registers and stops when the last one leaves.
 */
public class SmartcardPoolMonitor extends CardConnectionMonitor implements
		IReporterSupport {
	/**
	 * Created eagerly at class load and bound to the CardSystem current at that moment. set()
	 * replaces it for later get() calls only.
	 */
	private static SmartcardPoolMonitor ACTIVE = new SmartcardPoolMonitor();

	/**
	 * Get the singleton SmartcardPoolMonitor
	 * 
	 * @return The singleton SmartcardPoolMonitor
	 */
	public static SmartcardPoolMonitor get() {
		return ACTIVE;
	}

	/**
	 * Set the singleton SmartcardPoolMonitor
	 * 
	 * @param monitor
	 */
	public static void set(SmartcardPoolMonitor monitor) {
		ACTIVE = monitor;
	}

	private static final Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	private final EventDispatcher dispatcher = new EventDispatcher(this);

	private final List<ISmartcardPool> pools = new ArrayList<ISmartcardPool>();

	private final ReplayReporter reporter = new ReplayReporter(this);

	/**
	 * Passed unchanged as the flags of every failure report issued by this monitor; can be changed
	 * through setReportingFlags.
	 */
	private int reportingFlags = 3;

	protected SmartcardPoolMonitor() {
		super(CardSystem.get());
	}

	/**
	 * Hand the connection to the first candidate pool accepting it, close it
	 * otherwise.
	 * 
	 * @param connection
	 * @param poolCandidates
	 */
	protected void accept(final ICardConnection connection,
			Object poolCandidates) {
		List<AcceptException> exceptions = new ArrayList<AcceptException>();
		// The cast holds only when data is the candidate list that offer passed on to connect.
		for (ISmartcardPool pool : (List<ISmartcardPool>) poolCandidates) {
			try {
				// A pool must accept the card first and then the connection. The first pool that
				// takes the connection owns it, so we return without closing.
				if (pool.accept(connection.getCard())) {
					if (pool.accept(connection)) {
						IPresentationSupport presentationSupport = PresentationAdapter
								.create(pool);
						String message = Msg
								.getString("SmartcardPoolMonitor.reportPoolAcceptedCard", //$NON-NLS-1$
										presentationSupport.getLabel());
						getReporter().reportStatus(message, 0);
						Log.info("" + this + " card " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								+ connection.getCard()
								+ " accepted by " + pool); //$NON-NLS-1$
						return;
					}
				}
			} catch (AcceptException e) {
				// Collected rather than rethrown, so one failing pool does not keep the later
				// candidates from being tried.
				exceptions.add(e);
			}
		}
		// card is not accepted, close it
		try {
			// No pool owns the connection, so it is closed here. A close failure is ignored
			// because the connection is abandoned anyway.
			connection.close(0);
		} catch (CardException e) {
			// can be ignored here
		}
		// no pool accepted this card, log any messages we might have
		if (exceptions.size() > 0) {
			StringBuilder msg = new StringBuilder();
			msg.append(Msg.getString(
					"SmartcardPoolMonitor.ErrorNoPoolAvailableToAccept", //$NON-NLS-1$
					connection.getCardTerminal().getName()));
			// Together with the newline before each reason, this leaves a blank line between the
			// heading and the list of reasons.
			msg.append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for (AcceptException e : exceptions) {
				msg.append("\n"); //$NON-NLS-1$
				msg.append(e.getLocalizedMessage());
			}
			Log.log(Level.WARNING, msg.toString());
			getReporter().reportMessage(
					Msg.getString("SmartcardPoolMonitor.report.title"), //$NON-NLS-1$
					msg.toString(), reportingFlags);
		}
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Add "reporter" as a reporter.
	 * 
	 * @param reporter
	 *            The reporter to be added.
	 */
	public void addReporter(IReporter reporter) {
		this.reporter.addReporter(reporter);
	}

	/**
	 * remove all unused resources.
	 */
	protected void cleanup() {
		// Runs over a snapshot outside the lock, so housekeeping can register or unregister pools
		// without disturbing the loop.
		for (ISmartcardPool pool : getPools()) {
			pool.housekeeping();
		}
	}

	/**
	 * @return A snapshot of the registered pools
	 */
	protected ArrayList<ISmartcardPool> getPools() {
		synchronized (lock) {
			// A copy, so callers iterate without holding the lock and are unaffected by later
			// registrations.
			return new ArrayList<ISmartcardPool>(pools);
		}
	}

	public IReporter getReporter() {
		return reporter;
	}

	protected int getReportingFlags() {
		return reportingFlags;
	}

	/**
	 * @return true if at least one pool is registered
	 */
	protected boolean isPoolAvailable() {
		synchronized (lock) {
			return pools.size() > 0;
		}
	}

	/**
	 * Connect the card if any of the candidate pools accepts it.
	 */
	protected void offer(ICard card, List<ISmartcardPool> poolCandidates) {
		EnumCardState state = card.getState();
		// Invalid or exclusively connected cards are skipped without any report.
		if (state.isInvalid()) {
			return;
		}
		// do not try to connect an exclusively connected card
		if (state.isConnectedExclusive()) {
			return;
		}
		boolean accepted = false;
		List<AcceptException> exceptions = new ArrayList<AcceptException>();
		// This pass only checks whether some pool wants the card; nothing is connected yet.
		for (ISmartcardPool pool : poolCandidates) {
			try {
				if (pool.accept(card)) {
					accepted = true;
					break;
				}
			} catch (AcceptException e) {
				exceptions.add(e);
			}
		}
		if (accepted) {
			// The whole candidate list is passed on, so accept asks every candidate again, not
			// just the one that answered here.
			connect(card, poolCandidates);
		} else if (exceptions.size() > 0) {
			StringBuilder msg = new StringBuilder();
			msg.append(Msg.getString(
					"SmartcardPoolMonitor.ErrorNoPoolAvailableToAccept", //$NON-NLS-1$
					card.getCardTerminal().getName()));
			msg.append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			for (AcceptException e : exceptions) {
				msg.append("\n"); //$NON-NLS-1$
				msg.append(e.getLocalizedMessage());
			}
			Log.log(Level.WARNING, msg.toString());
			getReporter().reportMessage(
					Msg.getString("SmartcardPoolMonitor.report.title"), //$NON-NLS-1$
					msg.toString(), reportingFlags);
		}
	}

	/**
	 * @param card
	 */
	@Override
	protected void onCardInserted(ICard card) {
		super.onCardInserted(card);
		String message = Msg.getString(
				"SmartcardPoolMonitor.reportCardInserted", card); //$NON-NLS-1$
		getReporter().reportStatus(message, 0);
		// Offered to a snapshot of all pools registered at this moment.
		offer(card, getPools());
	}

	/**
	 * @param card
	 */
	@Override
	protected void onCardRemoved(ICard card) {
		super.onCardRemoved(card);
		String message = Msg.getString("SmartcardPoolMonitor.reportCardRemoved", //$NON-NLS-1$
				card);
		getReporter().reportStatus(message, 0);
		// Lets pools release resources tied to the removed card.
		cleanup();
	}

	/**
	 * @param terminal
	 */
	@Override
	protected void onCardTerminalConnected(ICardTerminal terminal) {
		super.onCardTerminalConnected(terminal);
		String message = Msg.getString(
				"SmartcardPoolMonitor.reportCardTerminalAdded", terminal); //$NON-NLS-1$
		getReporter().reportStatus(message, 0);
	}

	/**
	 * @param terminal
	 */
	@Override
	protected void onCardTerminalDisconnected(ICardTerminal terminal) {
		super.onCardTerminalDisconnected(terminal);
		cleanup();
		String message = Msg.getString(
				"SmartcardPoolMonitor.reportCardTerminalRemoved", terminal); //$NON-NLS-1$
		getReporter().reportStatus(message, 0);
	}

	/**
	 * @param connection
	 * @param data
	 */
	protected void onConnected(final ICardConnection connection,
			final Object data) {
		// Accepting runs on the event executor, not on the thread that reported the connection.
		getEventExecutor().submit(new Runnable() {

			@Override
			public void run() {
				accept(connection, data);
			}
		});
	}

	/**
	 * @param card
	 */
	@Override
	protected void onConnectionFailed(ICard card, Object token, TaskFailed cause) {
		super.onConnectionFailed(card, token, cause);
		String message = Msg.getString("SmartcardPoolMonitor.cardNotSupported", //$NON-NLS-1$
				card.getCardTerminal().getName());
		Log.log(Level.WARNING, message);
		getReporter().reportMessage(
				Msg.getString("SmartcardPoolMonitor.report.title"), message, //$NON-NLS-1$
				reportingFlags);
	}

	/**
	 * Check if a certain pool may now take up any available card.
	 * 
	 * This triggers the pool recheck all available cards and accept previously
	 * not accepted or otherwise unsuitable cards.
	 * 
	 * @param pool
	 *            The pool to retest
	 */
	public void refresh(final ISmartcardPool pool) {
		// Before start there are no events to process. registerPool starts the monitor before
		// calling refresh, so the first pool is still served.
		if (!isStarted()) {
			return;
		}
		getEventExecutor().submit(new Runnable() {

			@Override
			public void run() {
				ICardTerminal[] terminals = getCardSystem().getCardTerminals();
				for (ICardTerminal terminal : terminals) {
					ICard card = terminal.getCard();
					if (card != null) {
						// Only the refreshed pool is asked, so other pools are not offered cards
						// again.
						offer(card, ListTools.with(pool));
					}
				}
			}
		});
	}

	/**
	 * Add pool to the managed pools of SmartcardPoolMonitor.
	 * 
	 * As soon as we have one registered pool, start capturing events.
	 * 
	 * @param pool
	 */
	public void registerPool(ISmartcardPool pool) {
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "" + this + " register pool " + pool); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		synchronized (lock) {
			// Started before the first pool is added. The refresh only submits a task, so offer
			// runs later on the executor, outside this lock.
			if (pools.isEmpty()) {
				start();
			}
			pools.add(pool);
			refresh(pool);
		}
	}

	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * Remove "reporter" from the reporters.
	 * 
	 * @param reporter
	 *            The reporter to be removed
	 */
	public void removeReporter(IReporter reporter) {
		this.reporter.removeReporter(reporter);
	}

	/**
	 * @param reportingFlags
	 *            the reportingFlags to set
	 */
	protected void setReportingFlags(int reportingFlags) {
		this.reportingFlags = reportingFlags;
	}

	/**
	 * Stop the monitor service.
	 */
	@Override
	public void stop() {
		// Clearing the pools means the next registerPool starts the monitor again. Listeners are
		// dropped too and must be re-added.
		super.stop();
		synchronized (lock) {
			pools.clear();
		}
		dispatcher.clear();
	}

	/**
	 * @param attribute
	 * @param oldValue
	 * @param newValue
	 */
	protected void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		triggerEvent(new AttributeChangedEvent(this, attribute, oldValue,
				newValue));
	}

	protected void triggerEvent(Event event) {
		try {
			dispatcher.triggerEvent(event);
		} catch (RuntimeException e) {
			Log.log(Level.SEVERE, "unexpected exception in " + //$NON-NLS-1$
					"SmartcardPoolMonitor.triggerEvent", e); //$NON-NLS-1$
		}
	}

	/**
	 * Remove pool from the managed pools of SmartcardPoolMonitor.
	 * 
	 * If we have no more registered pools, capturing events is suspended again.
	 * 
	 * @param pool
	 */
	public void unregisterPool(ISmartcardPool pool) {
		if (Log.isLoggable(Level.FINE)) {
			Log.log(Level.FINE, "" + this + " unregister pool " + pool); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		synchronized (lock) {
			pools.remove(pool);
			if (pools.isEmpty()) {
				// Called while holding lock. stop takes the same lock again, which the reentrant
				// monitor allows.
				stop();
			}
		}
	}
}
