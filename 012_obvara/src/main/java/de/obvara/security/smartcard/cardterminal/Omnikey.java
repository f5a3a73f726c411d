/*
 * Describes card readers whose terminal name contains "omnikey" in any letter case. Reader-side
 * PIN modification is refused for BCD codecs on every platform and for Ascii codecs on Linux and
 * macOS. All other cases are decided by CommonCardTerminalProduct.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.system.SystemTools;

/**
 * The product descriptor for Omnikey card readers.
 * 
 */
@BeanComponent(role = "ICardTerminalProduct")
public class Omnikey extends CommonCardTerminalProduct {

	public Omnikey() {
		super("smartcard.reader.omnikey");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accept(ICardConnection connection) {
		ICardTerminal terminal = connection.getCardTerminal();
		String name = terminal.getName().toLowerCase();
		// The name is lower-cased first, so the match ignores letter case.
		return name.contains("omnikey");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getVendor() {
		return "Omnikey";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean supportsPinModify(IPinCodec pinCodec) {
		// Rejected on every platform.
		if ("BCD".equals(pinCodec.getType())) {
			return false;
		}
		// Ascii is refused only on Linux or macOS; on other systems the Ascii case goes on to the
		// base check.
		if ((SystemTools.isLinux() || SystemTools.isMac()) && "Ascii".equals(pinCodec.getType())) {
			return false;
		}
		return super.supportsPinModify(pinCodec);
	}
}
