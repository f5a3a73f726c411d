package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;

/**
 * Reads the descriptive attributes of a card terminal. Through <code>javax.smartcardio</code>
 * only the terminal name is known (it stands for the friendly and the system name); the
 * vendor attributes (PC/SC SCardGetAttrib) cannot be read and raise a CardException.
 */
public class AttributeReader {

	private final ICardConnection connection;

	public AttributeReader(ICardConnection connection) {
		super();
		this.connection = connection;
	}

	public String getAttrDeviceFriendlyName() throws CardException {
		return connection.getCardTerminal().getName();
	}

	public String getAttrDeviceSystemName() throws CardException {
		return connection.getCardTerminal().getName();
	}

	public String getAttrVendorIfdSerialNo() throws CardException {
		throw unavailable("vendor IFD serial number");
	}

	public String getAttrVendorIfdType() throws CardException {
		throw unavailable("vendor IFD type");
	}

	public String getAttrVendorIfdVersion() throws CardException {
		throw unavailable("vendor IFD version");
	}

	public String getVendorName() throws CardException {
		throw unavailable("vendor name");
	}

	private CardException unavailable(String name) {
		return new CardException("terminal attribute " + name + " not available for "
				+ connection.getCardTerminal().getName());
	}

}
