/*
 * Recognizes the SPR532 reader by its terminal name and limits when PIN modification is offered on
 * it.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.system.SystemTools;

@BeanComponent(role = "ICardTerminalProduct")
public class Spr532 extends CommonCardTerminalProduct {

	public Spr532() {
		super();
	}

	@Override
	public boolean accept(ICardConnection connection) {
		// Matching is done on the lowercased name, so the spellings with and without a space and
		// the sprx32 family name are all accepted.
		final String name = connection.getCardTerminal().getName()
				.toLowerCase();
		return name.contains("sprx32") || name.contains("spr 532")
				|| name.contains("spr532");
	}

	@Override
	public String getName() {
		return "SPR532";
	}

	@Override
	public String getVendor() {
		return "SPR";
	}

	@Override
	public boolean supportsPinModify(IPinCodec codec) {
		// BCD-coded PINs and Linux or macOS hosts never get PIN modification; every other case
		// defers to the base product.
		if ("BCD".equals(codec.getType())) {
			return false;
		}
		if (SystemTools.isLinux() || SystemTools.isMac()) {
			return false;
		}
		return super.supportsPinModify(codec);
	}

}
