/*
 * Describes Cherry readers whose terminal name contains "xx44" in any letter case. Reader-side PIN
 * modification is refused for BCD codecs everywhere and for Ascii codecs on Linux and macOS. All
 * other cases fall through to CommonCardTerminalProduct.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.system.SystemTools;

/**
 * The product descriptor for Smartboard XX44 card readers.
 * 
 */
@BeanComponent(role = "ICardTerminalProduct")
public class SmartboardXX44 extends CommonCardTerminalProduct {

	public SmartboardXX44() {
		super("smartcard.reader.smartboard");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accept(ICardConnection connection) {
		ICardTerminal terminal = connection.getCardTerminal();
		String name = terminal.getName().toLowerCase();
		// Lower-cased first, so the match is case-insensitive.
		return name.contains("xx44");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getVendor() {
		// Same vendor string as the St2000 descriptor.
		return "Cherry";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean supportsPinModify(IPinCodec pinCodec) {
		// Checked first, on every platform.
		if ("BCD".equals(pinCodec.getType())) {
			return false;
		}
		// Only Ascii is blocked, and only on Linux or macOS; other codec types there still reach
		// the base check.
		if ((SystemTools.isLinux() || SystemTools.isMac()) && "Ascii".equals(pinCodec.getType())) {
			return false;
		}
		return super.supportsPinModify(pinCodec);
	}
}
