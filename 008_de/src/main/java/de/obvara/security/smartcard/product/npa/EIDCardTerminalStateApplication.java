/*
 * Extends the card terminal state with vendor, type, firmware version and driver version, read
 * from the reader itself through four commands. Each reply's data bytes become a string in the
 * platform default charset. A failing transmit ends the sequence silently: values set before it
 * stay, and the later ones keep their previous values, so the driver version stays empty.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.cardterminal.CardTerminalStateApplication;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;

public class EIDCardTerminalStateApplication extends
		CardTerminalStateApplication {

	/**
	 * Starts empty so that getDriverVersion does not return null when the reader query fails or
	 * never runs.
	 */
	private String driverVersion = "";

	public EIDCardTerminalStateApplication(
			ICardTerminalProduct cardTerminalProduct,
			ICardConnection cardConnection) {
		super(cardTerminalProduct, cardConnection);
	}

	@Override
	protected void createAttributeList() {
		super.createAttributeList();
		// query vendor, type, firmware and driver version from the reader
		try {
			// The four commands differ only in their fourth byte, which selects the attribute
			// returned.
			RequestAPDU getVVersion = new RequestAPDU(0xFF, 0x9a, 0x01, 0x01,
					0);
			ResponseAPDU vVersion = getCardConnection().transmit(getVVersion);
			setVendor(new String(vVersion.getData()));
			RequestAPDU getType = new RequestAPDU(0xFF, 0x9a, 0x01, 0x03, 0);
			ResponseAPDU type = getCardConnection().transmit(getType);
			setType(new String(type.getData()));
			RequestAPDU getRegister = new RequestAPDU(0xFF, 0x9a, 0x01, 0x06, 0);
			ResponseAPDU register = getCardConnection().transmit(getRegister);
			setFirmwareVersion(new String(register.getData()));
			RequestAPDU getDriverVersion = new RequestAPDU(0xFF, 0x9a, 0x01,
					0x07, 0);
			ResponseAPDU driverVersion = getCardConnection().transmit(
					getDriverVersion);
			setDriverVersion(new String(driverVersion.getData()));
		} catch (CardException ce) {
			// attributes not available from this reader
		}
	}

	public String getDriverVersion() {
		return driverVersion;
	}

	protected void setDriverVersion(String driverVersion) {
		this.driverVersion = driverVersion;
	}
}
