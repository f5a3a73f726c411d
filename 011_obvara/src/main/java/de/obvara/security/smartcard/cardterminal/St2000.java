/*
 * Recognizes the ST-2xxx reader by name, restricts PIN modification, and reads its firmware
 * version through a control command. The terminal-level getFirmwareVersion opens a direct
 * connection and delegates to the connection-level one, which sends the control code and lets
 * parseFirmwareVersion extract the number; any CardException yields -1. createStateApplication
 * stores that version as hex text.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.system.SystemTools;

@BeanComponent(role = "ICardTerminalProduct")
public class St2000 extends CommonCardTerminalProduct {

	private static final int SCARD_CTL_READVERSION = 0x00000801;

	public static int getFirmwareVersion(ICardConnection connection) {
		try {
			return parseFirmwareVersion(readVersionControl(connection));
		} catch (CardException e) {
			return -1;
		}
	}

	public static int getFirmwareVersion(ICardTerminal terminal) {
		ICardConnection connection = null;
		try {
			// The direct connection is closed in the finally block even after a failure, and
			// errors raised while closing are ignored.
			connection = terminal.connectDirect();
			return getFirmwareVersion(connection);
		} catch (CardException e) {
			return -1;
		} finally {
			if (connection != null) {
				try {
					connection.close(0);
				} catch (CardException ce) {
				}
			}
		}
	}

	static int parseFirmwareVersion(byte[] data) {
		// Replies shorter than 8 bytes give -1, since the version sits at offsets 6 and 7.
		if (data.length < 8) {
			return -1;
		}
		// For example, bytes 0x01 0x23 at offsets 6 and 7 give 0x0123, that is 291.
		return ByteArrayTools.toBigEndianIntUnsigned(data, 6, 2);
	}

	static byte[] readVersionControl(ICardConnection connection)
			throws CardException {
		return connection.controlMapped(SCARD_CTL_READVERSION, null, 0, 0, 256);
	}

	public St2000() {
		super();
	}

	@Override
	public boolean accept(ICardConnection connection) {
		return connection.getCardTerminal().getName().toLowerCase()
				.contains("st-2xxx");
	}

	@Override
	protected ICardTerminalStateApplication createStateApplication(
			ICardConnection connection) {
		final CardTerminalStateApplication app = (CardTerminalStateApplication) super.createStateApplication(connection);
		// A failed read shows up as ffffffff, the hex form of -1.
		app.setFirmwareVersion(Integer.toHexString(getFirmwareVersion(connection)));
		return app;
	}

	@Override
	public String getName() {
		return "ST2000";
	}

	@Override
	public String getVendor() {
		return "Cherry";
	}
	
	@Override
	public boolean supportsPinModify(IPinCodec codec) {
		if ("BCD".equals(codec.getType())) {
			return false;
		}
		if (SystemTools.isLinux() || SystemTools.isMac()) {
			return false;
		}
		return super.supportsPinModify(codec);
	}

}
