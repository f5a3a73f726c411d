/*
 * Describes Cherry ST2000 readers, matched by "st-2xxx" in the lower-cased terminal name. It reads
 * the reader firmware version through a control call on the connection. The version comes from two
 * bytes of the returned buffer, and -1 is returned whenever the connection, the call or the buffer
 * length fails. The state application it creates overrides readFirmwareVersion to report this
 * value in hexadecimal instead of using the attribute reader. Reader-side PIN modification is
 * refused for BCD codecs and on Linux and macOS.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.system.SystemTools;

/**
 * The product descriptor for ST2000 card readers.
 * 
 */
@BeanComponent(role = "ICardTerminalProduct")
public class St2000 extends CommonCardTerminalProduct {

	/**
	 * Control code sent by readVersionControl through controlMapped.
	 */
	private static final int SCARD_CTL_READVERSION = 0x801;

	/**
	 * Get the firmware version of a specific {@link St2000} reader.
	 * 
	 * @param channel
	 *            The {@link ICardConnection} to read from
	 * @return the firmware version
	 */
	public static int getFirmwareVersion(ICardConnection channel) {
		try {
			// Any CardException from the control call is turned into -1, so callers never see an
			// exception from this method.
			byte[] versionControl = readVersionControl(channel);
			return parseFirmwareVersion(versionControl);
		} catch (CardException e) {
			// ignore
			return -1;
		}
	}

	/**
	 * Get the firmware version of a specific {@link St2000} reader.
	 * 
	 * @param cardTerminal
	 *            The {@link ICardTerminal} to read from
	 * @return the firmware version
	 */
	public static int getFirmwareVersion(ICardTerminal cardTerminal) {
		ICardConnection connection = null;
		try {
			// Opens a direct connection so the version can be read from the reader itself.
			connection = cardTerminal.connectDirect();
			return getFirmwareVersion(connection);
		} catch (CardException e) {
			return -1;
		} finally {
			if (connection != null) {
				try {
					// The connection opened here is always closed in finally, and close failures
					// are ignored so they cannot replace the returned value.
					connection.close(0);
				} catch (CardException e) {
				}
			}
		}
	}

	static int parseFirmwareVersion(byte[] versionControl) {
		// Buffers shorter than 8 bytes are rejected, because the version occupies bytes 6 and 7.
		if (versionControl.length < 8) {
			return -1;
		}
		// Example: bytes 6 and 7 equal to 0x01 and 0x23 give 0x0123, which is 291.
		return ByteArrayTools.toBigEndianIntUnsigned(versionControl, 6, 2);
	}

	static byte[] readVersionControl(ICardConnection channel) throws CardException {
		return channel.controlMapped(SCARD_CTL_READVERSION, null, 0, 0, 0x100);
	}

	public St2000() {
		super("smartcard.reader.st2000");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accept(ICardConnection connection) {
		ICardTerminal terminal = connection.getCardTerminal();
		String name = terminal.getName().toLowerCase();
		return name.contains("st-2xxx");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ICardTerminalStateApplication createStateApplication(ICardConnection connection)
			throws CardApplicationException {
		CardTerminalStateApplication app = new CardTerminalStateApplication() {
			@Override
			protected String readFirmwareVersion(AttributeReader attrReader) {
				// Continuing the example, 291 becomes "123". A failed read gives -1, which
				// Integer.toHexString turns into "ffffffff".
				return Integer.toHexString(St2000.getFirmwareVersion(getCardConnection()));
			}
		};
		app.setCardTerminalProduct(this);
		app.setCardConnection(connection);
		// Product and connection are set before initialize(), as in the Reiner SCT descriptor.
		app.initialize();
		return app;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "ST2000";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getVendor() {
		return "Cherry";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean supportsPinModify(IPinCodec pinCodec) {
		if ("BCD".equals(pinCodec.getType())) {
			return false;
		}
		// Every codec type is refused on Linux and macOS; BCD has already been refused on all
		// platforms.
		if (SystemTools.isLinux() || SystemTools.isMac()) {
			return false;
		}
		return super.supportsPinModify(pinCodec);
	}
}
