package de.obvara.security.smartcard.model;

/**
 * Access to the program's {@link ICardProductOutlet}: a {@link StandardCardProductOutlet}
 * (the card product factory beans) unless another one is set.
 */
public class CardProductOutlet {

	static private ICardProductOutlet Instance;

	static synchronized public ICardProductOutlet get() {
		if (Instance == null) {
			Instance = new StandardCardProductOutlet();
		}
		return Instance;
	}

	static synchronized public void set(ICardProductOutlet outlet) {
		Instance = outlet;
	}

	private CardProductOutlet() {
	}

}
