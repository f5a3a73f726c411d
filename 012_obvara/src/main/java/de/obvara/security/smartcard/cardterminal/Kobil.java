/*
 * Describes card readers whose terminal name contains "kobil" in any letter case. For Format2 PIN
 * codecs it adjusts the PIN-modify structure and reports direct locking. It refuses reader-side
 * PIN modification for BCD codecs and leaves every other decision to CommonCardTerminalProduct.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.tools.bean.BeanComponent;

/**
 * The product descriptor for Kobil card readers.
 * 
 */
@BeanComponent(role = "ICardTerminalProduct")
public class Kobil extends CommonCardTerminalProduct {

	public Kobil() {
		// Key passed to the common base class; its use is defined there.
		super("smartcard.reader.kobil");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accept(ICardConnection connection) {
		ICardTerminal terminal = connection.getCardTerminal();
		// Lower-casing makes the match case-insensitive, so "KOBIL" and "Kobil" both match.
		String name = terminal.getName().toLowerCase();
		return name.contains("kobil");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PIN_MODIFY_STRUCTURE applyCardReaderFixes(IPinCodec pinCodec,
			PIN_MODIFY_STRUCTURE modifyStr, boolean enterCurrentPIN) {
		// Format2 pin blocks need fixed insertion offsets on these readers
		if ("Format2".equals(pinCodec.getType())) {
			// Only Format2 codecs are changed. Every other codec type leaves the structure
			// untouched, and the same instance is returned in both cases.
			modifyStr.setInsertionOffsetOld(1);
			modifyStr.setInsertionOffsetNew(9);
		}
		return modifyStr;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getVendor() {
		return "Kobil";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isLockDirect() {
		// Overrides the base class to answer true for these readers.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean supportsPinModify(IPinCodec pinCodec) {
		// BCD codecs are rejected before the base check runs, so the base class is never asked for
		// them.
		if ("BCD".equals(pinCodec.getType())) {
			return false;
		}
		return super.supportsPinModify(pinCodec);
	}
}
