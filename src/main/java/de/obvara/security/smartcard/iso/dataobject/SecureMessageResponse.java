package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

/**
 * The data objects of a secure messaging response (ISO/IEC 7816-4): the cryptogram (87 with
 * padding indicator, or 85), the processing status (99) and the cryptographic checksum (8E).
 */
public class SecureMessageResponse extends TlvTemplateBasedObject {

	public SecureMessageResponse(TlvTemplate template) {
		super(template);
	}

	/**
	 * The cryptogram object (87, else 85), null if the response carries no data.
	 */
	public TlvElement getEncDataDO() {
		TlvElement element = getElementTagged(0x87);
		return element != null ? element : getElementTagged(0x85);
	}

	/**
	 * The cryptographic checksum (8E), null if missing.
	 */
	public TlvElement getMacDO() {
		return getElementTagged(0x8E);
	}

}
