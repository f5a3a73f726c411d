/*
 * Wraps one TLV element and offers typed getters for its sub-elements. Each getter looks up a
 * single tag with getElementTagged and wraps the match in its own class. When the tag is absent
 * the getter returns null, so callers must check every result before using it. The getters share
 * no state beyond the wrapped element, so they can be called in any order.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedComposite;

/**
 * Based on and containing TLV encoded information from {@link FCP} instances.
 */
public class FCP extends TlvElementBasedComposite {

	/**
	 * Tag constant for this composite. It is not referenced inside this class, and the constructor
	 * accepts any element.
	 */
	public static final int TAG = 0x62;

	public FCP(TlvElement element) {
		super(element);
	}

	public ApplicationID getApplicationID() {
		TlvElement element = getElementTagged(0x84);
		if (element != null) {
			return new ApplicationID(element);
		}
		return null;
	}

	public DFName getDFName() {
		TlvElement element = getElementTagged(0x84);
		if (element != null) {
			return new DFName(element);
		}
		return null;
	}

	public FileDescriptor getFileDescriptor() {
		TlvElement element = getElementTagged(0x82);
		if (element != null) {
			return new FileDescriptor(element);
		}
		return null;
	}

	public FileID getFileID() {
		TlvElement element = getElementTagged(0x83);
		if (element != null) {
			return new FileID(element);
		}
		return null;
	}

	public ShortFileID getShortFileID() {
		TlvElement element = getElementTagged(0x88);
		if (element != null) {
			return new ShortFileID(element);
		}
		return null;
	}

	/**
	 * Tag 0x80 is read here, while getSizeIncludingStructure reads 0x81. The two sizes are
	 * separate elements, and either one can be missing while the other is present.
	 */
	public SizeExcludingStructure getSizeExcludingStructure() {
		TlvElement element = getElementTagged(0x80);
		if (element != null) {
			return new SizeExcludingStructure(element);
		}
		return null;
	}

	public SizeIncludingStructure getSizeIncludingStructure() {
		TlvElement element = getElementTagged(0x81);
		if (element != null) {
			return new SizeIncludingStructure(element);
		}
		return null;
	}

}
