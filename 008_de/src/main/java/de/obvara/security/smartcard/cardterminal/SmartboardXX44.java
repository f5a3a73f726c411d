/*
 * Adapts the common terminal product for terminals whose lowercased name contains "xx44",
 * narrowing PIN modify support. BCD codecs are refused, as are "Ascii" codecs on Linux or Mac, and
 * all other cases defer to the common product.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.system.SystemTools;

/**
 * Class for Smartboard XX44 card reader.
 *
 */
@BeanComponent(role = "ICardTerminalProduct")
public class SmartboardXX44 extends CommonCardTerminalProduct {

	public SmartboardXX44() {
	}

	@Override
	public boolean accept(ICardConnection cardConnection) {
		// Lowercasing makes the match case-insensitive, so a name containing "XX44" also matches.
		String description = cardConnection.getCardTerminal().getName()
				.toLowerCase();
		return description.contains("xx44");
	}

	@Override
	public String getVendor() {
		return "";
	}

	@Override
	public boolean supportsPinModify(IPinCodec pinEncoder) {
		if ("BCD".equals(pinEncoder.getType())) {
			return false;
		}
		if ((SystemTools.isLinux() || SystemTools.isMac())
				&& "Ascii".equals(pinEncoder.getType())) {
			// no Ascii PIN modify on Linux/Mac
			return false;
		}

		return super.supportsPinModify(pinEncoder);
	}

}
