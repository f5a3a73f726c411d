/*
 * Exposes the elements tagged 0x61 in a TLV template as an iterator of ApplicationTemplate
 * objects. Each object is built from the nested template of one such element.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

import java.util.Iterator;

/**
 * Based on and containing TLV encoded information from {@link EFDir} instances.
 */
public class EFDir extends TlvTemplateBasedObject {

	public static final int TAG_APPLICATION_TEMPLATE = 0x61;

	public EFDir(TlvTemplate template) {
		super(template);
	}

	public Iterator<ApplicationTemplate> getApplicationTemplates() {
		Iterator<TlvElement> iterator = getTemplate().iteratorTagged(TAG_APPLICATION_TEMPLATE);
		return new ConversionIterator<TlvElement, ApplicationTemplate>(iterator) {

			@Override
			protected ApplicationTemplate createTargetObject(TlvElement sourceObject) {
				// The element's nested template is passed on, not the element itself, because
				// ApplicationTemplate is constructed from a template.
				return new ApplicationTemplate(sourceObject.getTemplate());
			}
		};
	}

}
