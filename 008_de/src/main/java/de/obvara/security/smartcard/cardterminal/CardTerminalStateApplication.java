/*
 * Reads a card terminal's descriptive attributes (vendor, type, serial, version and device names)
 * once, in the constructor, through an AttributeReader on the connection, and then serves them
 * from fields. The protected setters let subclasses overwrite any value after that read, and
 * getName and toString build display text from the stored values.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.string.StringTools;

public class CardTerminalStateApplication extends CardTerminalApplicationAdapter
		implements ICardTerminalStateApplication {
	/**
	 * Every attribute starts as an empty string, so a failed read leaves the fields not yet
	 * reached non-null.
	 */
	private String firmwareVersion = "";
	private String hardwareVersion = "";
	private String serial = "";
	private String vendor = "";
	private String deviceFriendlyName = "";
	private String deviceSystemName = "";
	private String type = "";

	public CardTerminalStateApplication(ICardTerminalProduct product,
			ICardConnection connection) {
		super(product, connection);
		// This runs after the superclass constructor, so the connection is already set when the
		// reader is built.
		createAttributeList();
	}

	protected void createAttributeList() {
		AttributeReader reader = new AttributeReader(getCardConnection());
		try {
			this.vendor = reader.getVendorName();
			this.type = reader.getAttrVendorIfdType();
			this.serial = reader.getAttrVendorIfdSerialNo();
			this.hardwareVersion = reader.getAttrVendorIfdVersion();
			// The firmware version is taken from the same reader value as the hardware version.
			this.firmwareVersion = hardwareVersion;
			this.deviceFriendlyName = reader.getAttrDeviceFriendlyName();
			this.deviceSystemName = reader.getAttrDeviceSystemName();
		} catch (CardException e) {
			// attributes not readable, keep the values read so far
		}
	}

	public String getDeviceFriendlyName() {
		return deviceFriendlyName;
	}

	public String getDeviceSystemName() {
		return deviceSystemName;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public Object getName() {
		// Falls back to the terminal's own name when the reader supplied no friendly name.
		if (StringTools.isEmpty(deviceFriendlyName)) {
			return getCardTerminalName();
		} else {
			return getDeviceFriendlyName();
		}
	}

	public String getSerial() {
		return serial;
	}

	public String getType() {
		return type;
	}

	public String getVendor() {
		return vendor;
	}

	protected void setDeviceFriendlyName(String deviceFriendlyName) {
		this.deviceFriendlyName = deviceFriendlyName;
	}

	protected void setDeviceSystemName(String deviceSystemName) {
		this.deviceSystemName = deviceSystemName;
	}

	protected void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	protected void setHardwareVersion(String hardwareVersion) {
		this.hardwareVersion = hardwareVersion;
	}

	protected void setSerial(String serial) {
		this.serial = serial;
	}

	protected void setType(String type) {
		this.type = type;
	}

	protected void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String toString() {
		return getName() + "(serial:" + getSerial() + "; hardware version:"
				+ getHardwareVersion() + "; type:" + getType() + ")";
	}
}
