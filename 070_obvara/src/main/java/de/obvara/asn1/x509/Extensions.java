/*
 * Typed view over the SEQUENCE OF Extension. addExtension appends the extension's wrapped element
 * to that sequence. Each read wraps the element at an index as a new Extension, so lookup by id
 * and the list form walk the whole sequence in order on every call.
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.util.ArrayList;
import java.util.List;

/**
 * The representation of an array of extensions.
 * 
 * <pre>
 *  Extensions  ::=  SEQUENCE SIZE (1..MAX) OF Extension
 * </pre>
 */
public class Extensions extends ASN1BasedObject {

	static public class Factory extends ASN1BasedObject.Factory {
		public Factory() {
			super(Extensions.class);
		}

		public Extensions createTyped(WrappedASN1Object object) {
			return (Extensions) create(object);
		}
	}

	static public final Extensions.Factory FACTORY = new Extensions.Factory();

	public Extensions() {
		super(new WrappedASN1Sequence());
	}

	public Extensions(WrappedASN1Sequence wrappedObject) {
		super(wrappedObject);
	}

	public void addExtension(Extension extension) {
		asn1Sequence().add(extension.getWrappedObject());
	}

	public Extension getExtension(int i) {
		return Extension.FACTORY.createTyped(asn1Sequence().get(i));
	}

	public Extension getExtensionById(String id) {
		// This is a linear scan: with duplicate ids the first in sequence order wins, and no match
		// returns null.
		for (int i = 0; i < size(); i++) {
			Extension extension = getExtension(i);
			if (extension.getId().equals(id)) {
				return extension;
			}
		}
		return null;
	}

	public List getExtensions() {
		// Raw list presized to the element count; it is filled once, so extensions added later do
		// not appear in it.
		List result = new ArrayList(size());
		for (int i = 0; i < size(); i++) {
			Extension extension = getExtension(i);
			result.add(extension);
		}
		return result;
	}

	public int size() {
		return asn1Sequence().size();
	}

}
