package de.obvara.security.smartcard.os.starcos;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

/**
 * The value object for a security environment in PWDD.
 * 
 */
public class SeObject extends TlvTemplateBasedObject {

	public SeObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * @return The reference of the security environment this object is related
	 *         to.
	 */
	public int getSecurityEnvironmentReference() {
		TlvElement elem = getElementAt(0);
		// A missing or empty first element gives reference 0.
		if (elem == null || elem.getLength() == 0) {
			return 0;
		}
		// Only the first byte counts, read unsigned: 0x85 yields 133, not -123.
		return elem.getContent()[0] & 0xff;
	}

	/**
	 * @return the current SSEC value. -1 if not set.
	 */
	public int getSecurityStatusEvaluationCounter() {
		TlvElement elem = getElementAt(2);
		if (elem == null || elem.getLength() == 0) {
			return -1;
		}
		// The first content byte is read unsigned; 0xFF means no counter and maps to -1, like a
		// missing element.
		int value = elem.getContent()[0] & 0xff;
		if (value == 0xff) {
			return -1;
		}
		return value;
	}

	/**
	 * @return The current transmission format associated with the security
	 *         environment.
	 */
	public byte[] getTransmissionFormat() {
		TlvElement elem = getElementAt(1);
		if (elem == null) {
			return null;
		}
		return elem.getContent();
	}
}
