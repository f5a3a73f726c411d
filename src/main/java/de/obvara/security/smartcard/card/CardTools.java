package de.obvara.security.smartcard.card;

import de.obvara.security.smartcard.pcsc.PCSCCard;
import de.obvara.tools.concurrent.ITaskCallback;
import de.obvara.tools.concurrent.TaskFailed;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Connecting to cards: shared, or shared with a transaction begun.
 */
public class CardTools {

	/**
	 * Connect shared; the callback (may be null) hears the outcome.
	 */
	static public Future<ICardConnection> connectShared(ICard card,
			ITaskCallback<ICardConnection> callback) {
		return connect(card, false, callback);
	}

	/**
	 * Connect shared and begin a transaction; the callback (may be null) hears the outcome.
	 */
	static public Future<ICardConnection> connectTransacted(ICard card,
			ITaskCallback<ICardConnection> callback) {
		return connect(card, true, callback);
	}

	/**
	 * Connect and begin a transaction, waiting at most <code>timeout</code> ms.
	 */
	static public ICardConnection connectTransacted(ICard card, long timeout)
			throws CardException, TimeoutException, InterruptedException {
		try {
			return connectTransacted(card, (ITaskCallback<ICardConnection>) null).get(timeout,
					TimeUnit.MILLISECONDS);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof CardException) {
				throw (CardException) e.getCause();
			}
			throw new CardException(e.getCause());
		}
	}

	static protected Future<ICardConnection> connect(ICard card, boolean transacted,
			ITaskCallback<ICardConnection> callback) {
		CompletableFuture<ICardConnection> future = new CompletableFuture<ICardConnection>();
		try {
			if (!(card instanceof PCSCCard)) {
				throw new CardException("can't connect to " + card);
			}
			ICardConnection connection = ((PCSCCard) card).connect();
			if (transacted) {
				connection.beginTransaction(null).get();
			}
			future.complete(connection);
			if (callback != null) {
				callback.finished(connection);
			}
		} catch (Exception e) {
			Exception cause = e instanceof ExecutionException && e.getCause() instanceof Exception
					? (Exception) e.getCause() : e;
			future.completeExceptionally(cause);
			if (callback != null) {
				callback.failed(new TaskFailed(cause));
			}
		}
		return future;
	}

	private CardTools() {
	}

}
