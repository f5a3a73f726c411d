package de.obvara.security.smartcard.cardterminal;

/**
 * Access to the program's {@link ICardTerminalProductRegistry}: the
 * {@link StandardCardTerminalProductRegistry} unless another one is set.
 */
public class CardTerminalProductRegistry {

	static private ICardTerminalProductRegistry Instance;

	static synchronized public ICardTerminalProductRegistry get() {
		if (Instance == null) {
			Instance = new StandardCardTerminalProductRegistry();
		}
		return Instance;
	}

	static synchronized public void set(ICardTerminalProductRegistry registry) {
		Instance = registry;
	}

	private CardTerminalProductRegistry() {
	}

}
