/*
 * Reads one security environment entry of a KeyD record: its reference, its transmission format
 * and, for each control reference template, a counter held under tag 9F22.
 */
package de.obvara.security.smartcard.os.starcos.v35;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

public class KeyDSeObject extends TlvTemplateBasedObject {
	public static final int CRT_AT = 0xA4;

	public static final int CRT_MAC = 0xB4;

	public static final int CRT_DS = 0xB6;

	public static final int CRT_CT = 0xB8;

	public static final int TAG_SE_REF = 0x80;

	public static final int TAG_SSEC = 0x9f22;

	public static final int TAG_TRANSMISSION_FORMAT = 0x89;

	public static final int TF_FORMAT2 = 0x12;

	public KeyDSeObject(TlvTemplate template) {
		super(template);
	}

	public int getSecurityEnvironmentReference() {
		TlvElement element = getElementTagged(TAG_SE_REF);
		if ((element == null) || (element.getLength() == 0)) {
			return 0;
		}
		return 0xff & element.getContentAt(0);
	}

	/**
	 * crt is a template tag such as CRT_AT. An absent template, an absent 9F22 element or a value
	 * of 0xFF all give -1, so 0xFF cannot be told apart from a missing counter.
	 */
	public int getSecurityStatusEvaluationCounter(int crt) {
		TlvElement element = getElementTagged(crt);
		if (element == null) {
			return -1;
		}
		TlvElement element9f22 = element.getTemplate().getElementTagged(TAG_SSEC);
		if (element9f22 == null) {
			return -1;
		}
		int value = TlvTools.asUnsignedInt(element9f22);
		if (value == 0xff) {
			return -1;
		}
		return value;
	}

	/**
	 * Defaults to TF_FORMAT2 when absent; the byte is returned unmasked, so values from 0x80 up
	 * come back negative.
	 */
	public int getTransmissionFormat() {
		TlvElement element = getElementTagged(TAG_TRANSMISSION_FORMAT);
		if (element == null) {
			return TF_FORMAT2;
		}
		return element.getContentAt(0);
	}

}
