/*
 * Read-only view over a password description TLV template. It exposes the access rule reference
 * and life cycle elements, the first element's value as the password reference, and the 0x7B
 * security environment templates wrapped as PwdDSeObject. Unlike KeyDObject, the element getters
 * return the raw TlvElement, which can be null, rather than decoded numbers.
 */
package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

import java.util.Iterator;

public class PwdDObject extends TlvTemplateBasedObject {

	public static final int TAG_A1 = 0xa1;

	public static final int TAG_7B = 0x7b;

	public static final int TAG_LCS = 0x8a;

	public PwdDObject(TlvTemplate template) {
		super(template);
	}

	public TlvElement getAccessRuleReference() {
		return getElementTagged(TAG_A1);
	}

	public TlvElement getLifeCycleState() {
		return getElementTagged(TAG_LCS);
	}

	/**
	 * Returns the value bytes of the template's first element, whatever its tag.
	 */
	public byte[] getPasswordReference() {
		TlvElement element = getElementAt(0);
		return element.getContent();
	}

	public Iterator<PwdDSeObject> getSecurityEnvironmentObjects() {
		Iterator it = getTemplate().iteratorTagged(TAG_7B);
		return new ConversionIterator<TlvElement, PwdDSeObject>(it) {

			@Override
			protected PwdDSeObject createTargetObject(TlvElement source) {
				return new PwdDSeObject(source.getTemplate());
			}
		};
	}
}
