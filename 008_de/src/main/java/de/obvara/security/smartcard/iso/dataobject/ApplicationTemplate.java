/*
 * Reads fields of an ISO 7816 application template by tag: 0x4F identifier, 0x50 label, 0x51 path,
 * 0x52 command to perform, and 0x53 and 0x73 discretionary data. An absent identifier or path
 * gives null, while an absent label gives an empty string.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

public class ApplicationTemplate extends TlvTemplateBasedObject {

	public ApplicationTemplate(TlvTemplate template) {
		super(template);
	}

	public CardFileName getApplicationIdentifier() {
		TlvElement element = getElementTagged(0x4f);
		if (element != null) {
			return new CardFileName(element.getContent());
		}
		return null;
	}

	public String getApplicationLabel() {
		TlvElement element = getElementTagged(0x50);
		if (element != null) {
			// The label bytes are decoded with the platform default charset.
			return new String(element.getContent());
		}
		return "";
	}

	public TlvElement getCommandToPerform() {
		return getElementTagged(0x52);
	}

	public TlvElement getDiscretionaryData() {
		return getElementTagged(0x53);
	}

	public TlvElement getDiscretionaryTemplate() {
		return getElementTagged(0x73);
	}

	public CardFilePath getPath() {
		TlvElement element = getElementTagged(0x51);
		if (element != null) {
			return new CardFilePath(element.getContent());
		}
		return null;
	}
}
