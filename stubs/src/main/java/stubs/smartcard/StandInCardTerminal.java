package stubs.smartcard;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;

/**
 * Stand-in for a PC/SC card terminal (<code>javax.smartcardio.CardTerminal</code>) with one
 * stand-in card that can be inserted and removed.
 */
public class StandInCardTerminal extends CardTerminal {

	private final String name;

	private StandInSmartcard smartcard;

	public StandInCardTerminal(String name, StandInSmartcard smartcard) {
		super();
		this.name = name;
		this.smartcard = smartcard;
	}

	@Override
	public synchronized Card connect(String protocol) throws CardException {
		if (smartcard == null) {
			throw new CardNotPresentException("no card in " + name);
		}
		if (!"*".equals(protocol) && !"T=1".equals(protocol) && !"DIRECT".equals(protocol)) {
			throw new CardException("protocol " + protocol + " not supported");
		}
		return new StandInCard(this, smartcard);
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * The card in the terminal, null when removed.
	 */
	public synchronized StandInSmartcard getSmartcard() {
		return smartcard;
	}

	/**
	 * Put a card in (null: take the card out).
	 */
	public synchronized void insert(StandInSmartcard smartcard) {
		this.smartcard = smartcard;
	}

	@Override
	public synchronized boolean isCardPresent() {
		return smartcard != null;
	}

	@Override
	public boolean waitForCardAbsent(long timeout) {
		return !isCardPresent();
	}

	@Override
	public boolean waitForCardPresent(long timeout) {
		return isCardPresent();
	}

}
