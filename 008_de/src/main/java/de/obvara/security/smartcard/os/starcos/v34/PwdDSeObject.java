/*
 * Wraps one security environment template of a password description and reads its reference
 * number, security status evaluation counter and transmission format, with fixed fallbacks when
 * elements are missing.
 */
package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

public class PwdDSeObject extends TlvTemplateBasedObject {

	public static final int TAG_SE = 0x80;

	public static final int TAG_TRANSMISSION_FORMAT = 0x89;

	public static final int TAG_SSEC = 0x9f22;

	public static final int TF_FORMAT2 = 0x12;

	public PwdDSeObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * A missing or empty 0x80 element yields 0; otherwise the first value byte, unsigned.
	 */
	public int getSecurityEnvironmentReference() {
		TlvElement element = getElementTagged(TAG_SE);
		if (element == null || element.getLength() == 0) {
			return 0;
		} else {
			return element.getContentAt(0) & 0xff;
		}
	}

	/**
	 * Returns -1 both when 0x9F22 is absent and when its value is 0xFF, so the two cases look the
	 * same to callers; e.g. 03 gives 3.
	 */
	public int getSecurityStatusEvaluationCounter() {
		TlvElement element = getElementTagged(TAG_SSEC);
		if (element == null) {
			return -1;
		}
		int val = TlvTools.asUnsignedInt(element);
		if (val == 0xff) {
			return -1;
		}
		return val;
	}

	/**
	 * Without a 0x89 element, TF_FORMAT2 (0x12) is assumed.
	 */
	public int getTransmissionFormat() {
		TlvElement element = getElementTagged(TAG_TRANSMISSION_FORMAT);
		if (element == null) {
			return TF_FORMAT2;
		} else {
			return element.getContentAt(0);
		}
	}

}
