/*
 * Wraps one javax.smartcardio Card as an ICardConnection: APDUs go over the basic channel, control
 * commands through transmitControlCommand, and transactions map onto beginExclusive/endExclusive.
 * A transactionActive flag keeps a second begin from locking again, so one endTransaction releases
 * it. The owning PCSCCard counts this connection from connect until close, which always calls
 * card.disconnected. A card-not-present error in transmit invalidates the shared PCSCCard, so
 * isValid turns false for every connection on that card.
 */
package de.obvara.security.smartcard.pcsc;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.CardUnavailable;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import javax.smartcardio.CommandAPDU;

/**
 * A connection to a card through <code>javax.smartcardio</code> (basic channel). Transactions
 * map to <code>beginExclusive/endExclusive</code>.
 */
public class PCSCCardConnection implements ICardConnection {

	/**
	 * SCARD_CTL_CODE as the PC/SC lite (Linux, macOS) driver expects it.
	 */
	static public int mapControlCode(int function) {
		// On Windows the function is shifted by two into device type 0x31, so function 1 gives
		// 0x00310004; elsewhere function 1 gives 0x42000001.
		if (System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
			return 0x00310000 | (function << 2);
		}
		return 0x42000000 + function;
	}

	private final PCSCCard card;

	private final javax.smartcardio.Card javaCard;

	private final Map<Object, Object> attributes = new ConcurrentHashMap<Object, Object>();

	private boolean transactionActive;

	private boolean closed;

	PCSCCardConnection(PCSCCard card, javax.smartcardio.Card javaCard) {
		super();
		this.card = card;
		this.javaCard = javaCard;
	}

	/**
	 * The future is returned already completed, either with this connection or with a
	 * CardException.
	 */
	public synchronized Future<ICardConnection> beginTransaction(Object timeout) {
		CompletableFuture<ICardConnection> future = new CompletableFuture<ICardConnection>();
		try {
			if (!transactionActive) {
				javaCard.beginExclusive();
				transactionActive = true;
			}
			future.complete(this);
		} catch (javax.smartcardio.CardException | IllegalStateException e) {
			future.completeExceptionally(new CardException(e));
		}
		return future;
	}

	public synchronized void close(int disposition) throws CardException {
		if (closed) {
			return;
		}
		// Marked closed first, so a repeated close returns at once even when ending the
		// transaction or disconnecting throws.
		closed = true;
		try {
			try {
				if (transactionActive) {
					transactionActive = false;
					javaCard.endExclusive();
				}
			} finally {
				// In a finally block, so the handle is released even when endExclusive fails; any
				// non-zero disposition calls disconnect(true), which resets the card.
				javaCard.disconnect(disposition != 0);
			}
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		} finally {
			// Lowers the card's connection count even when disconnect throws.
			card.disconnected();
		}
	}

	public byte[] control(int controlCode, byte[] in, int offset, int length, int maxOut)
			throws CardException {
		// A null input sends an empty command; otherwise the range offset to offset+length is
		// copied. The reply is cut to maxOut bytes: 10 reply bytes with maxOut 4 give the first 4.
		byte[] command = in == null ? new byte[0] : Arrays.copyOfRange(in, offset, offset + length);
		try {
			byte[] result = javaCard.transmitControlCommand(controlCode, command);
			return result.length > maxOut ? Arrays.copyOf(result, maxOut) : result;
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}

	public byte[] controlMapped(int function, byte[] in, int offset, int length, int maxOut)
			throws CardException {
		return control(mapControlCode(function), in, offset, length, maxOut);
	}

	public synchronized void endTransaction() throws CardException {
		if (!transactionActive) {
			return;
		}
		// The flag is cleared before endExclusive, so a failure there leaves the connection
		// outside a transaction and a later begin locks again.
		transactionActive = false;
		try {
			javaCard.endExclusive();
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}

	public Object getAttribute(Object key) {
		return attributes.get(key);
	}

	public ICard getCard() {
		return card;
	}

	public ICardTerminal getCardTerminal() {
		return card.getCardTerminal();
	}

	public synchronized boolean isTransactionActive() {
		return transactionActive;
	}

	public boolean isValid() {
		// True only while this connection is open and the shared card object has not been
		// invalidated.
		return !closed && card.getState().isValid();
	}

	public Object setAttribute(Object key, Object value) {
		if (value == null) {
			return attributes.remove(key);
		}
		return attributes.put(key, value);
	}

	public ResponseAPDU transmit(RequestAPDU request) throws CardException {
		if (!isValid()) {
			throw new CardUnavailable("connection closed");
		}
		try {
			javax.smartcardio.ResponseAPDU response = javaCard.getBasicChannel().transmit(
					new CommandAPDU(request.getBytes()));
			return new ResponseAPDU(response.getBytes());
		} catch (javax.smartcardio.CardNotPresentException e) {
			// Invalidating the shared PCSCCard makes every connection to it invalid, and makes the
			// terminal's next getCard create a new card object.
			card.invalidate();
			throw new CardUnavailable(e.getMessage());
		} catch (javax.smartcardio.CardException | IllegalStateException e) {
			// smartcardio's IllegalStateException is wrapped too, so callers only see
			// CardException.
			throw new CardException(e);
		}
	}

	@Override
	public String toString() {
		return "connection to " + card;
	}

}
