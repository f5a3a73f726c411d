package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedComposite;

/**
 * Application template of an EF.DIR entry.
 * <p>
 * Wraps a TLV element
 * 
 */
public class EFDirApplicationTemplate extends TlvElementBasedComposite {

	/**
	 * Instantiate a TLV representation of the application template.
	 */
	public EFDirApplicationTemplate(TlvElement element) {
		super(element);
	}

	public CardFileName getApplicationIdentifier() {
		// Tag 4Fh holds the application identifier. Returns null when it is absent.
		TlvElement element = getElement(0x4f);
		if (element != null) {
			return new CardFileName(element.getContent());
		}
		return null;
	}

	/**
	 * @return The application label.
	 */
	public String getApplicationLabel() {
		// Tag 50h holds the label. When it is absent this returns an empty string, not null. The
		// bytes are decoded with the platform default charset.
		TlvElement element = getElement(0x50);
		if (element != null) {
			return new String(element.getContent());
		}
		return "";
	}

	/**
	 * @return A optional command to perform.
	 */
	public TlvElement getCommandToPerform() {
		// Tag 52h. Returns null when absent.
		return getElement(0x52);
	}

	/**
	 * @return The discretionary data.
	 */
	public TlvElement getDiscretionaryData() {
		return getElement(0x53);
	}

	/**
	 * @return A discretionary template.
	 */
	public TlvElement getDiscretionaryTemplate() {
		return getElement(0x73);
	}

	public CardFilePath getPath() {
		// Tag 51h holds the path. Returns null when it is absent.
		TlvElement element = getElement(0x51);
		if (element != null) {
			return new CardFilePath(element.getContent());
		}
		return null;
	}
}
