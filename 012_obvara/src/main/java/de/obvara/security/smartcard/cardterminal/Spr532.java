/*
 * Describes readers whose lower-cased terminal name contains "sprx32", "spr 532" or "spr532". It
 * reports fixed name and vendor strings. Reader-side PIN modification is refused for BCD codecs
 * and refused entirely on Linux and macOS, so only other systems reach the base check.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.system.SystemTools;

/**
 * The product descriptor for SPR532 card readers.
 * 
 */
@BeanComponent(role = "ICardTerminalProduct")
public class Spr532 extends CommonCardTerminalProduct {

	public Spr532() {
		super("smartcard.reader.spr532");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accept(ICardConnection connection) {
		ICardTerminal terminal = connection.getCardTerminal();
		String name = terminal.getName().toLowerCase();
		// Three spellings are accepted, with and without a space, so slightly different driver
		// names all select this descriptor.
		return (name.contains("sprx32") || name.contains("spr 532") || name.contains("spr532"));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		// Returns a fixed name in place of the base class's name.
		return "SPR532";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getVendor() {
		return "SPR";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean supportsPinModify(IPinCodec pinCodec) {
		// BCD is rejected first, on every platform.
		if ("BCD".equals(pinCodec.getType())) {
			return false;
		}
		// Unlike the Omnikey and Smartboard descriptors, this refuses every codec type on Linux
		// and macOS, not only Ascii.
		if (SystemTools.isLinux() || SystemTools.isMac()) {
			return false;
		}
		return super.supportsPinModify(pinCodec);
	}
}
