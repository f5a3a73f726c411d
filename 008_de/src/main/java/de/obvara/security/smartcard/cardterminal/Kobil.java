/*
 * Matches readers whose terminal name contains "kobil" in any letter case and adjusts PIN handling
 * for them: BCD codecs get no PIN modify, Format2 modify structures get fixed insertion offsets,
 * and locking is reported as direct.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.tools.bean.BeanComponent;

/**
 * The Kobil specific {@link ICardTerminalProduct}.
 * <p>
 * PIN modify is not supported for BCD encoded codecs.
 */
@BeanComponent(role = "ICardTerminalProduct")
public class Kobil extends CommonCardTerminalProduct {

	@Override
	public boolean accept(ICardConnection cardConnection) {
		String terminalName = cardConnection.getCardTerminal().getName();
		// Lower-casing first makes the match case-insensitive, so "KOBIL" and "Kobil" in a name
		// both match.
		return terminalName.toLowerCase().contains("kobil");
	}

	@Override
	protected PIN_MODIFY_STRUCTURE applyCardReaderFixes(IPinCodec codec, PIN_MODIFY_STRUCTURE struct, boolean isInsert) {
		// Only Format2 codecs are touched; for every other codec the same struct instance comes
		// back unchanged.
		if ("Format2".equals(codec.getType())) {
			struct.setInsertionOffsetOld(0x01);
			struct.setInsertionOffsetNew(0x09);
		}
		return struct;
	}

	@Override
	public String getVendor() {
		return "";
	}

	@Override
	protected boolean isLockDirect() {
		return true;
	}

	@Override
	public boolean supportsPinModify(IPinCodec codec) {
		// The BCD refusal is checked before the superclass, so it wins whatever the base class
		// would answer.
		if ("BCD".equals(codec.getType())) {
			return false;
		}
		return super.supportsPinModify(codec);
	}
}
