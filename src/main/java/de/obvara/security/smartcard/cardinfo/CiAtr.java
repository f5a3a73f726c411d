/*
 * JAXB fills the hex strings from the XML attributes, and each getter parses them again on every
 * call. When absent, TS and T0 give -1 with mask 0xFF, and the interface and historical patterns
 * and masks give null.
 */
package de.obvara.security.smartcard.cardinfo;

import de.obvara.tools.hex.HexTools;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * An ATR pattern of a card description: TS, T0, interface and historical bytes with their
 * masks (hex). A value of -1 (TS/T0) or a missing attribute does not take part.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CiAtr {

	@XmlAttribute
	private String ts;

	@XmlAttribute
	private String tsMask;

	@XmlAttribute
	private String t0;

	@XmlAttribute
	private String t0Mask;

	@XmlAttribute(name = "interface")
	private String interfaceValue;

	@XmlAttribute
	private String interfaceMask;

	@XmlAttribute(name = "historical")
	private String historicalValue;

	@XmlAttribute
	private String historicalMask;

	private static int toInt(String hex, int dflt) {
		// Plain hex with surrounding blanks allowed: "1F" gives 31; text that is not hex throws
		// NumberFormatException.
		return hex == null ? dflt : Integer.parseInt(hex.trim(), 16);
	}

	private static byte[] toBytes(String hex) {
		// All whitespace is removed first, so "1F 20" and "1F20" reach HexTools as the same
		// string.
		return hex == null ? null : HexTools.hexStringToBytes(hex.replaceAll("\\s", ""));
	}

	public byte[] getHistoricalMask() {
		return toBytes(historicalMask);
	}

	public byte[] getHistoricalValue() {
		return toBytes(historicalValue);
	}

	public byte[] getInterfaceMask() {
		return toBytes(interfaceMask);
	}

	public byte[] getInterfaceValue() {
		return toBytes(interfaceValue);
	}

	public int getT0Mask() {
		return toInt(t0Mask, 0xFF);
	}

	public int getT0Value() {
		return toInt(t0, -1);
	}

	public int getTsMask() {
		return toInt(tsMask, 0xFF);
	}

	public int getTsValue() {
		return toInt(ts, -1);
	}

}
