/*
 * Static helpers that strip an ASN.1 object down to its content octets by re-parsing its encoding
 * as ISO 7816 BER-TLV, and turn six unpacked date digits into a Calendar.
 */
package de.obvara.tr3110.asn1;

import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;
import java.util.Calendar;

import org.bouncycastle.asn1.ASN1Encodable;

public class Asn1Tools {

	public static byte[] getElementContent(ASN1Encodable asn1) throws IOException {
		byte[] bytes = asn1.toASN1Primitive().getEncoded();
		TlvElement element = (TlvElement) Iso7816BerElement.parseElement(bytes, 0, bytes.length);
		return element.getContent();
	}

	/**
	 * Dates are six unpacked digits, YYMMDD, in the 21st century.
	 */
	public static Calendar parseDate(byte[] bytes) {
		Calendar gc = Calendar.getInstance();
		// Each byte is one digit value, not an ASCII character; for example {2,4,0,3,1,5} gives
		// year 2024, month index 2 (March, as Calendar months count from 0) and day 15, while the
		// time of day stays at the current time from getInstance.
		gc.set(Calendar.YEAR, 2000 + bytes[0] * 10 + bytes[1]);
		gc.set(Calendar.MONTH, bytes[2] * 10 + bytes[3] - 1);
		gc.set(Calendar.DATE, bytes[4] * 10 + bytes[5]);
		return gc;
	}
}
