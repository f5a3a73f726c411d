/*
 * Read-only view over a TLV template describing a key, giving typed access to its counters, life
 * cycle state, reference and nested security environment templates tagged 0x7B. Getters fall back
 * to fixed defaults when an element is absent. getSecurityEnvironments wraps each 0x7B element's
 * template in a KeyDSeObject as the iterator advances, and getSecurityEnvironment searches those
 * by reference number.
 */
package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

import java.util.Iterator;

public class KeyDObject extends TlvTemplateBasedObject {

	public static final int TAG_88 = 0x88;

	public static final int TAG_LCS = 0x8a;

	public static final int TAG_98 = 0x98;

	public static final int TAG_SECURITY_MECHANISM = 0x7b;

	public static final int TAG_KFPC = 0x90;

	public static final int TAG_OPERATION_COUNTER = 0x91;

	public static final int TAG_GENERATION_COUNTER = 0x92;

	public static final int TAG_KEY_RETRY_COUNTER = 0x96;

	public static final int LCS_INITIAL = 3;

	public static final int LCS_DEACTIVATED = 4;

	public static final int LCS_ACTIVATED = 5;

	public KeyDObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * An absent counter yields -1, so callers can tell a missing element from a stored value of 0;
	 * the operation counter below follows the same rule.
	 */
	public int getGenerationCounter() {
		TlvElement element = getElementTagged(TAG_GENERATION_COUNTER);
		if (element == null) {
			return -1;
		} else {
			return TlvTools.asUnsignedInt(element);
		}
	}

	/**
	 * Unlike the other counters, a missing KFPC element reads as 0, not -1.
	 */
	public int getKFPC() {
		TlvElement element = getElementTagged(TAG_KFPC);
		if (element == null) {
			return 0;
		} else {
			return TlvTools.asUnsignedInt(element);
		}
	}

	/**
	 * A key without a 0x8A element counts as activated (5); otherwise the first value byte is
	 * returned unsigned, e.g. 04 gives LCS_DEACTIVATED.
	 */
	public int getLifeCycleState() {
		TlvElement element = getElementTagged(TAG_LCS);
		if (element == null) {
			return LCS_ACTIVATED;
		}
		return element.getContentAt(0) & 0xff;
	}

	public int getOperationCounter() {
		TlvElement element = getElementTagged(TAG_OPERATION_COUNTER);
		if (element == null) {
			return -1;
		} else {
			return TlvTools.asUnsignedInt(element);
		}
	}

	/**
	 * Both reference getters read the template's first element whatever its tag: value byte 0 is
	 * the id, byte 1 the version, e.g. content 02 01 gives id 2 and version 1; with no element
	 * both return 0.
	 */
	public int getReferenceId() {
		TlvElement element = getElementAt(0);
		if (element == null) {
			return 0;
		} else {
			return element.getContentAt(0) & 0xff;
		}
	}

	public int getReferenceVersion() {
		TlvElement element = getElementAt(0);
		if (element == null) {
			return 0;
		} else {
			return element.getContentAt(1) & 0xff;
		}
	}

	/**
	 * Linear search returning the first environment whose reference matches, or null; environments
	 * lacking a reference element report 0, so id 0 also matches them.
	 */
	public KeyDSeObject getSecurityEnvironment(int id) {
		Iterator it = getSecurityEnvironments();
		while (it.hasNext()) {
			KeyDSeObject pwdDSEObject = (KeyDSeObject) it.next();
			if (pwdDSEObject.getSecurityEnvironmentReference() == id) {
				return pwdDSEObject;
			}
		}
		return null;
	}

	public Iterator<KeyDSeObject> getSecurityEnvironments() {
		Iterator it = getTemplate().iteratorTagged(TAG_SECURITY_MECHANISM);
		return new ConversionIterator<TlvElement, KeyDSeObject>(it) {

			@Override
			protected KeyDSeObject createTargetObject(TlvElement source) {
				return new KeyDSeObject(source.getTemplate());
			}
		};
	}
}
