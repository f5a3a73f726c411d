/*
 * Wraps one parsed PWDD record template. Element 0 holds the password reference, element 2 holds
 * the life-cycle state, and the A1-tagged element holds the access rule reference. Each 7B-tagged
 * element becomes an SeObject describing a security environment, and Starcos34Tools reads the
 * counter of the first such element.
 */
package de.obvara.security.smartcard.os.starcos;

import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class representing the pwdd cardfile of a Starcos card.
 * 
 */
public class PwddObject extends TlvTemplateBasedObject {

	static public final int TAG_A1 = 0xA1;

	static public final int TAG_7B = 0x7B;

	public PwddObject(TlvTemplate template) {
		super(template);
	}

	public TlvElement getAccessRuleReference() {
		return getElementTagged(TAG_A1);
	}

	@SuppressWarnings("unchecked")
	public TlvElement getLifeCycleState() {
		return getElementAt(2);
	}

	/**
	 * Callers such as Starcos34Tools compare only the first byte of this content with the PIN
	 * reference.
	 */
	public byte[] getPasswordReference() {
		return getElementAt(0).getContent();
	}

	/**
	 * @return Iterator over the security environment objects of this object.
	 */
	public Iterator<SeObject> getSecurityEnvironmentObjects() {
		ArrayList<SeObject> result = new ArrayList<SeObject>();
		Iterator iterator = getTemplate().iteratorTagged(TAG_7B);
		// Each element from the 7B-tagged iterator is wrapped as an SeObject built from that
		// element's own nested template.
		return new ConversionIterator<TlvElement, SeObject>(iterator) {
			@Override
			protected SeObject createTargetObject(TlvElement object) {
				return new SeObject(object.getTemplate());
			}
		};
	}

}
