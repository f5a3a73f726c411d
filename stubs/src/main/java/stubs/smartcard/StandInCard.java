package stubs.smartcard;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;

/**
 * Stand-in for a connection to a card (<code>javax.smartcardio.Card</code>): the basic channel
 * to the {@link StandInSmartcard}; a disconnect with reset clears the card's security state.
 * No logical channels and no terminal control commands (there is no PIN pad).
 */
public class StandInCard extends Card {

	private final StandInCardTerminal terminal;

	private final StandInSmartcard smartcard;

	private final StandInCardChannel basicChannel;

	private Thread exclusive;

	private boolean disconnected;

	StandInCard(StandInCardTerminal terminal, StandInSmartcard smartcard) {
		super();
		this.terminal = terminal;
		this.smartcard = smartcard;
		this.basicChannel = new StandInCardChannel(this);
	}

	@Override
	public synchronized void beginExclusive() throws CardException {
		check();
		if (exclusive != null && exclusive != Thread.currentThread()) {
			throw new CardException("exclusive access held by another thread");
		}
		exclusive = Thread.currentThread();
	}

	void check() {
		if (disconnected) {
			throw new IllegalStateException("card disconnected");
		}
		if (terminal.getSmartcard() != smartcard) {
			throw new IllegalStateException("card removed");
		}
	}

	@Override
	public synchronized void disconnect(boolean reset) throws CardException {
		if (disconnected) {
			return;
		}
		disconnected = true;
		exclusive = null;
		if (reset) {
			smartcard.reset();
		}
	}

	@Override
	public synchronized void endExclusive() throws CardException {
		check();
		exclusive = null;
	}

	@Override
	public ATR getATR() {
		return new ATR(StandInSmartcard.ATR);
	}

	@Override
	public CardChannel getBasicChannel() {
		check();
		return basicChannel;
	}

	/**
	 * Always "T=1", even for a connection made with "DIRECT" or "*", where the platform card
	 * reports the protocol actually in use.
	 */
	@Override
	public String getProtocol() {
		return "T=1";
	}

	StandInSmartcard getSmartcard() {
		return smartcard;
	}

	@Override
	public CardChannel openLogicalChannel() throws CardException {
		throw new CardException("logical channels not supported");
	}

	@Override
	public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
		throw new CardException("control code " + controlCode + " not supported");
	}

}
