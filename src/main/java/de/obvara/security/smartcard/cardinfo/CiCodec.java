/*
 * Turns a JAXB-bound codec element into a new PIN codec on each asCodec call; attributes missing
 * from the XML keep the field defaults (Ascii, 4 to 8 characters, block size left to the codec),
 * and a missing pad means FF.
 */
package de.obvara.security.smartcard.cardinfo;

import de.obvara.security.smartcard.common.CommonPinCodec;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.common.PinCodecAscii;
import de.obvara.security.smartcard.common.PinCodecBcd;
import de.obvara.security.smartcard.common.PinCodecFormat2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The PIN codec of a PIN in a card description:
 * <code>&lt;codec type="Ascii|BCD|Format2" min="6" max="8" pad="FF" blockSize="8"/&gt;</code>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CiCodec {

	@XmlAttribute
	private String type = "Ascii";

	@XmlAttribute
	private int min = 4;

	@XmlAttribute
	private int max = 8;

	@XmlAttribute
	private String pad;

	@XmlAttribute
	private int blockSize = -1;

	/**
	 * The codec described.
	 */
	public IPinCodec asCodec() {
		// pad is hex, so "00" gives 0 and "FF" gives 255.
		int padByte = pad == null ? 0xFF : Integer.parseInt(pad, 16);
		CommonPinCodec result;
		// Type names match without regard to case; any other name throws IllegalArgumentException.
		if ("BCD".equalsIgnoreCase(type)) {
			result = new PinCodecBcd(padByte, min, max);
		} else if ("Format2".equalsIgnoreCase(type)) {
			result = new PinCodecFormat2(padByte, min, max);
		} else if ("Ascii".equalsIgnoreCase(type)) {
			result = new PinCodecAscii(padByte, min, max);
		} else {
			throw new IllegalArgumentException("unknown PIN codec type " + type);
		}
		// The default -1, like any value up to 0, keeps the block size set by the codec's
		// constructor.
		if (blockSize > 0) {
			result.setBlockSize(blockSize);
		}
		return result;
	}

	public String getType() {
		return type;
	}

}
