package de.obvara.security.device.smartcard.device;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardReset;
import de.obvara.security.smartcard.card.CardTools;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.app.CardApplicationCardReset;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.concurrent.AbstractFutureTask;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.notice.Notice;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An operation that selects something in a card terminal
 */
abstract public class AbstractCardTerminalArtifactSelector<A> extends
        AbstractFutureTask<A> implements IElementConfigurable {

	protected static final MessageBundle Msg = PACKAGE.Messages;

	protected static final Logger Log = PACKAGE.Log;

	private final SmartcardDevice device;

	private static final Notice NOTICE_CONNECT = new Notice(
	        10, Msg.getString(
			"AbstractCardArtifactSelector.StateConnect"), null, false);

	private static final Notice NOTICE_READ = new Notice(10,
	        Msg
			        .getString("AbstractCardArtifactSelector.StateRead"),
	        null, false);

	public AbstractCardTerminalArtifactSelector(SmartcardDevice device) {
		super();
		this.device = device;
	}

	@Override
	protected A compute() throws Exception {
		// Loops until a result or a definite failure; a card reset while connecting or selecting
		// restarts the pass from the terminal lookup.
		while (true) {
			ICardTerminal cardTerminal = getDevice().getCardTerminal();
			// A missing or invalid terminal yields null rather than an exception.
			if (cardTerminal == null || cardTerminal.getState().isInvalid()) {
				return null;
			}
			// The cache is checked on every pass before any card activity, so a cached result
			// never opens a connection.
			if (selectIsCached()) {
				return selectCached();
			}
			if (Log.isLoggable(Level.FINE)) {
				Log.fine("" + this + " " + cardTerminal + " connect");
			}
			// card activity starts here
			ICardConnection cardConnection = null;
			try {
				cardConnection = cardTerminal.connectDirect();
			}
			catch (CardReset e) {
				continue;
			}
			catch (Exception e) {
				// If a direct connection fails for a reason other than a reset, fall back to a
				// transacted connection on the card itself; no valid card means null.
				ICard card = getDevice().getCard();
				if (card == null || card.getState().isInvalid()) {
					return null;
				}
				Future<ICardConnection> future = CardTools.connectTransacted(
					card, null);
				try {
					cardConnection = future.get();
				}
				catch (ExecutionException e1) {
					// Only a reset retries; any other connect failure ends the task with null.
					if (e1.getCause() instanceof CardReset) {
						continue;
					}
					// some card communication error.
					// c'est fini
					return null;
				}
			}
			// A CardApplicationCardReset falls through the finally block and loops again; any
			// other error becomes null.
			try {
				return selectCardArtifacts(cardConnection);
			}
			catch (CardApplicationCardReset r) {
				// try again
			}
			catch (Exception e) {
				// any card error must not percolate to the caller
				return null;
			}
			finally {
				// Runs on every exit, including a retry, so each pass releases its connection;
				// close errors are dropped so they cannot replace the result.
				try {
					cardConnection.close(0);
				}
				catch (CardException e) {
					// ignore
				}
			}
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
	}

	protected SmartcardDevice getDevice() {
		return device;
	}

	/**
	 * return a cached artifact instead of {@link #selectCardArtifacts(ICardConnection)}
	 * 
	 * @return A cached lookup result
	 */
	protected A selectCached() {
		// By default nothing is cached, so compute always connects to the card.
		return null;
	}

	/**
	 * Select some artifact in a card connection
	 * 
	 * @param connection
	 *            A card connection
	 * 
	 * @return An artifact
	 * 
	 * @throws CardApplicationException
	 */
	abstract protected A selectCardArtifacts(ICardConnection connection)
	        throws CardApplicationException;

	/**
	 * Return the true if there already is a cached result
	 * 
	 * @return true if {@link #selectCached()} can be called
	 */
	protected boolean selectIsCached() {
		return false;
	}

}
