package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.system.SystemTools;

/**
 * Reader product chosen by reader name; PIN modify is refused for BCD codecs, and for Ascii codecs
 * on Linux and Mac.
 */
public class Omnikey extends CommonCardTerminalProduct {

	public Omnikey() {
		super();
	}

	@Override
	public boolean accept(ICardConnection connection) {
		// Lower-casing makes the match case-insensitive, so any reader name containing "omnikey"
		// is accepted.
		String name = connection.getCardTerminal().getName().toLowerCase();
		return name.contains("omnikey");
	}

	@Override
	public String getVendor() {
		return "";
	}

	@Override
	public boolean supportsPinModify(IPinCodec codec) {
		// BCD codecs are not supported for modify
		if ("BCD".equals(codec.getType())) { //$NON-NLS-1$
			return false;
		}
		/*
		 * ASCII PIN modify is disabled on Linux and Mac.
		 */
		if (SystemTools.isLinux() || SystemTools.isMac()) {
			if ("Ascii".equals(codec.getType())) { //$NON-NLS-1$
				return false;
			}
		}
		return super.supportsPinModify(codec);
	}

}
