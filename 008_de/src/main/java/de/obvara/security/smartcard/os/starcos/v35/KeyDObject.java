/*
 * Wraps one parsed KeyD record, a TLV template, and reads key and PIN attributes from its elements
 * by tag. Getters fall back to a fixed value, mostly -1, when their element is absent. They mask
 * single bytes with 0xFF, so each comes back as 0 to 255. Elements tagged 0x7B are exposed as
 * KeyDSeObject views, which getSecurityEnvironment searches by their reference.
 */
package de.obvara.security.smartcard.os.starcos.v35;

import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Iterator;

public class KeyDObject extends TlvTemplateBasedObject {
	public static final int TAG_88 = 0x88;

	public static final int TAG_LCS = 0x8A;

	public static final int TAG_KFPC = 0x90;

	public static final int TAG_98 = 0x98;

	public static final int TAG_SECURITY_MECHANISM = 0x7B;

	public static final int LCS_INITIAL = 0x03;

	public static final int LCS_DEACTIVATED = 0x4;

	public static final int LCS_ACTIVATED = 0x05;

	public static final int LCS_TERMINATED = 0x0C;

	public static final int LCS_TRANSPORT = 0x23;

	public static final int TAG_GENERATION_COUNTER = 0x92;

	public static final int TAG_OPERATION_COUNTER = 0x91;

	/**
	 * Equal to TAG_OPERATION_COUNTER, so getKeyUsageCounter and getOperationCounter read the same
	 * element and return the same value.
	 */
	public static final int TAG_KEY_USAGE_COUNTER = 0x91;

	public static final int TAG_KEY_RETRY_COUNTER = 0x96;

	public static final int TAG_MIN_LENGTH = 0x89;

	public static final int TAG_PUK_REF = 0x83;

	public KeyDObject(TlvTemplate template) {
		super(template);
	}

	public int getGenerationCounter() {
		TlvElement element = getElementTagged(TAG_GENERATION_COUNTER);
		if (element == null) {
			return -1;
		}
		return TlvTools.asUnsignedInt(element);
	}

	/**
	 * Content byte 1 of the retry counter element is read as the current count;
	 * getKeyRetryCounterInitial reads byte 0 of the same element.
	 */
	public int getKeyRetryCounterCurrent() {
		TlvElement element = getElementTagged(TAG_KEY_RETRY_COUNTER);
		if (element == null) {
			return -1;
		}
		return 0xFF & element.getContentAt(1);
	}

	public int getKeyRetryCounterInitial() {
		TlvElement element = getElementTagged(TAG_KEY_RETRY_COUNTER);
		if (element == null) {
			return -1;
		}
		return 0xFF & element.getContentAt(0);
	}

	public int getKeyUsageCounter() {
		TlvElement element = getElementTagged(TAG_KEY_USAGE_COUNTER);
		if (element == null) {
			return -1;
		}
		return TlvTools.asUnsignedInt(element);
	}

	public int getKFPC() {
		TlvElement element = getTemplate().getElementTagged(TAG_KFPC);
		if (element == null) {
			return -1;
		}
		return 0xFF & element.getContentAt(0);
	}

	/**
	 * An absent tag 0x8A reports LCS_ACTIVATED rather than -1, so a missing state looks the same
	 * as an activated one.
	 */
	public int getLifeCycleState() {
		TlvElement element = getTemplate().getElementTagged(TAG_LCS);
		if (element == null) {
			return LCS_ACTIVATED;
		}
		return 0xFF & element.getContentAt(0);
	}

	/**
	 * An absent element gives 0, not -1.
	 */
	public int getMinLength() {
		TlvElement element = getElementTagged(TAG_MIN_LENGTH);
		if (element == null) {
			return 0;
		}
		return TlvTools.asUnsignedInt(element);
	}

	public int getOperationCounter() {
		TlvElement element = getElementTagged(TAG_OPERATION_COUNTER);
		if (element == null) {
			return -1;
		}
		return TlvTools.asUnsignedInt(element);
	}

	/**
	 * An absent or empty element gives 0; a single content byte is returned as 0 to 255.
	 */
	public int getPUKReference() {
		TlvElement element = getElementTagged(TAG_PUK_REF);
		if ((element == null) || (element.getLength() == 0)) {
			return 0;
		}
		if (element.getLength() == 1) {
			return 0xff & element.getContentAt(0);
		} else {
			return (element.getContentAt(0) | element.getContentAt(1)) & 0xff;
		}
	}

	/**
	 * Uses the first content byte of the template's first element, whatever its tag;
	 * getReferenceVersion reads byte 1 of the same element. No first element gives 0.
	 */
	public int getReferenceId() {
		TlvElement element0 = getElementAt(0);
		if (element0 == null) {
			return 0;
		}
		return 0xff & element0.getContentAt(0);
	}

	public int getReferenceVersion() {
		TlvElement element0 = getElementAt(0);
		if (element0 == null) {
			return 0;
		}
		return 0xff & element0.getContentAt(1);
	}

	/**
	 * Linear search over a fresh getSecurityEnvironments iterator; returns the first environment
	 * whose reference equals the id, or null if none matches.
	 */
	public KeyDSeObject getSecurityEnvironment(int securityEnvironmentId) {
		Iterator<KeyDSeObject> it = getSecurityEnvironments();
		while (it.hasNext()) {
			KeyDSeObject keyDSeObject = (KeyDSeObject) it.next();
			if (keyDSeObject.getSecurityEnvironmentReference() == securityEnvironmentId) {
				return keyDSeObject;
			}
		}
		return null;
	}

	/**
	 * Each call builds a new iterator that wraps each 0x7B element's nested template in a
	 * KeyDSeObject lazily as it advances.
	 */
	public Iterator<KeyDSeObject> getSecurityEnvironments() {
		Iterator<TlvElement> it = getTemplate().iteratorTagged(KeyDObject.TAG_SECURITY_MECHANISM);
		return new ConversionIterator<TlvElement, KeyDSeObject>(it) {

			@Override
			protected KeyDSeObject createTargetObject(TlvElement value) {
				return new KeyDSeObject(value.getTemplate());
			}
		};
	}

}
