/*
 * Wraps one security environment template of a key description and reads its reference number, a
 * security status evaluation counter per CRT, and the transmission format. The CRT tag constants
 * are the values a caller passes to getSecurityStatusEvaluationCounter.
 */
package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

public class KeyDSeObject extends TlvTemplateBasedObject {

	public static final int CRT_AT = 0xa4;

	public static final int CRT_MAC = 0xb4;

	public static final int CRT_DS = 0xb6;

	public static final int CRT_CT = 0xb8;

	public static final int TAG_REFERENCE = 0x80;

	public static final int TAG_SSEC = 0x9f22;

	public KeyDSeObject(TlvTemplate template) {
		super(template);
	}

	public int getSecurityEnvironmentReference() {
		TlvElement element = getElementTagged(TAG_REFERENCE);
		if (element == null || element.getLength() == 0) {
			return 0;
		} else {
			return element.getContentAt(0) & 0xff;
		}
	}

	/**
	 * Finds the given CRT element, then the 0x9F22 element inside its template; returns -1 if
	 * either is missing or the value is 0xFF, e.g. 02 gives 2.
	 */
	public int getSecurityStatusEvaluationCounter(int tag) {
		TlvElement element = getElementTagged(tag);
		if (element == null) {
			return -1;
		}
		element = element.getTemplate().getElementTagged(TAG_SSEC);
		if (element == null) {
			return -1;
		}
		int val = TlvTools.asUnsignedInt(element);
		if (val == 0xff) {
			return -1;
		}
		return val;
	}

	public int getTransmissionFormat() {
		// Defaults to 0x12 when no 0x89 element is present.
		TlvElement element = getElementTagged(0x89);
		if (element == null) {
			return 0x12;
		} else {
			return element.getContentAt(0);
		}
	}
}
