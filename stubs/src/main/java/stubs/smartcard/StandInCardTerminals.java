package stubs.smartcard;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;

/**
 * Stand-in for the PC/SC card terminals of the platform (<code>javax.smartcardio</code>): one
 * terminal, "Stand-in Card Terminal 0", holding a {@link StandInSmartcard}. Name this class in
 * the system property <code>de.obvara.security.smartcard.terminals</code> to make
 * <code>CardSystem</code> use it.
 */
public class StandInCardTerminals extends CardTerminals {

	static private StandInCardTerminal Shared;

	/**
	 * The terminal all instances share (one card per process).
	 */
	static synchronized public StandInCardTerminal getTerminal() {
		if (Shared == null) {
			Shared = new StandInCardTerminal("Stand-in Card Terminal 0", new StandInSmartcard());
		}
		return Shared;
	}

	public StandInCardTerminals() {
		super();
	}

	@Override
	public List<CardTerminal> list(State state) {
		List<CardTerminal> result = new ArrayList<CardTerminal>();
		StandInCardTerminal terminal = getTerminal();
		boolean present = terminal.isCardPresent();
		if (state == State.ALL || (state == State.CARD_PRESENT && present)
				|| (state == State.CARD_ABSENT && !present)) {
			result.add(terminal);
		}
		return result;
	}

	@Override
	public boolean waitForChange(long timeout) {
		return false;
	}

}
