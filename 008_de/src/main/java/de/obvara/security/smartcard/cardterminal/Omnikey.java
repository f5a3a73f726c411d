/*
 * Matches readers whose name contains "omnikey" in any letter case and narrows PIN modify support:
 * BCD codecs are always refused, ASCII codecs are refused on Linux and Mac, and every other case
 * defers to the base class.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.system.SystemTools;

/**
 * The {@link ICardTerminalProduct} for OmniKey CardReaders.
 */
@BeanComponent(role = "ICardTerminalProduct")
public class Omnikey extends CommonCardTerminalProduct {

	@Override
	public boolean accept(ICardConnection cardConnection) {
		String terminalName = cardConnection.getCardTerminal().getName();
		return terminalName.toLowerCase().contains("omnikey");
	}

	@Override
	public String getVendor() {
		return "";
	}

	@Override
	public boolean supportsPinModify(IPinCodec codec) {
		if ("BCD".equals(codec.getType())) {
			return false;
		}
		boolean isAscii = "Ascii".equals(codec.getType());
		// On systems that are neither Linux nor Mac, ASCII modify falls through to the superclass
		// check.
		boolean isUnix = SystemTools.isLinux() || SystemTools.isMac();
		if (isUnix && isAscii) {
			// ASCII PIN modify is not supported on Linux and Mac
			return false;
		}
		return super.supportsPinModify(codec);
	}
}
