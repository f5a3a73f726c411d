package de.obvara.security.smartcard.cardterminal;

/**
 * The card terminal product used when no specific one accepts a terminal: standard PC/SC
 * part 10 behaviour without reader fixes.
 */
public class StandardCardTerminalProduct extends CommonCardTerminalProduct {

	public StandardCardTerminalProduct() {
		super();
	}

	@Override
	public String getName() {
		return "standard";
	}

	public String getVendor() {
		return "PC/SC";
	}

}
