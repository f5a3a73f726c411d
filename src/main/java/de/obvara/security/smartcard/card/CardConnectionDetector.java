package de.obvara.security.smartcard.card;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks at the cards in the card terminals (all, or the ones added by name), connects to each
 * and lets the subclass find results on the connection. Connections without a result are
 * closed; the others stay open unless closing was asked for.
 */
public abstract class CardConnectionDetector<R extends CardConnectionDetector.Result> {

	/**
	 * Something found on a card, with the connection it was found on.
	 */
	static public class Result {

		private final ICardConnection cardConnection;

		public Result(ICardConnection cardConnection) {
			super();
			this.cardConnection = cardConnection;
		}

		public ICardConnection getCardConnection() {
			return cardConnection;
		}

	}

	private final List<String> cardTerminalNames = new ArrayList<String>();

	private boolean closeConnection = true;

	private long connectTimeout = 5000;

	public CardConnectionDetector() {
		super();
	}

	/**
	 * Look only at the terminal named <code>name</code>; null or "" adds none.
	 */
	public void addCardTerminal(String name) {
		if (name != null && !name.isEmpty()) {
			cardTerminalNames.add(name);
		}
	}

	/**
	 * All results of all cards.
	 */
	public List<R> findAll() {
		return find(false);
	}

	/**
	 * The first result, null if there is none.
	 */
	public R findFirst() {
		List<R> result = find(true);
		return result.isEmpty() ? null : result.get(0);
	}

	protected List<R> find(boolean first) {
		List<R> results = new ArrayList<R>();
		for (ICardTerminal terminal : getCardTerminals()) {
			ICard card = terminal.getCard();
			if (card == null || card.getState().isInvalid()) {
				continue;
			}
			ICardConnection connection;
			try {
				connection = CardTools.connectTransacted(card, connectTimeout);
			} catch (Exception e) {
				continue;
			}
			List<R> found = findForConnection(connection);
			if (found == null || found.isEmpty() || isCloseConnection()) {
				close(connection);
			}
			if (found != null) {
				results.addAll(found);
				if (first && !results.isEmpty()) {
					break;
				}
			}
		}
		return results;
	}

	private void close(ICardConnection connection) {
		try {
			connection.close(0);
		} catch (CardException e) {
			// the connection is gone anyway
		}
	}

	/**
	 * The results on one card; null or empty for none.
	 */
	protected abstract List<R> findForConnection(ICardConnection connection);

	protected List<ICardTerminal> getCardTerminals() {
		ICardTerminal[] all = CardSystem.get().getCardTerminals();
		if (cardTerminalNames.isEmpty()) {
			return java.util.Arrays.asList(all);
		}
		List<ICardTerminal> result = new ArrayList<ICardTerminal>();
		for (ICardTerminal terminal : all) {
			if (cardTerminalNames.contains(terminal.getName())) {
				result.add(terminal);
			}
		}
		return result;
	}

	public boolean isCloseConnection() {
		return closeConnection;
	}

	public void setCloseConnection(boolean closeConnection) {
		this.closeConnection = closeConnection;
	}

	public void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

}
