/*
 * Holds a sequence of extension children, appended by addExtension and read back by index. Each
 * read wraps the child holder through Extension.FACTORY, and the lookup and list methods repeat
 * that for every index below size().
 */
package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class Extensions extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<Extensions> {
	};

	public static final Factory FACTORY = new Factory();

	public Extensions() {
		super();
	}

	public void addExtension(Extension extension) {
		getValueHolder().addChild(extension);
	}

	public Extension getExtension(int i) {
		ASN1ValueHolder valueHolder = getValueHolder().getChild(i);
		return Extension.FACTORY.create(valueHolder);
	}

	public Extension getExtensionById(String oid) {
		// Linear scan: returns the first child whose OID string equals oid, or null if none does,
		// so with duplicate OIDs only the first is found.
		for (int i = 0; i < size(); i++) {
			Extension extension = getExtension(i);
			if (extension.getId().equals(oid)) {
				return extension;
			}
		}
		return null;
	}

	public List getExtensions() {
		List list = new ArrayList(size());
		for (int i = 0; i < size(); i++) {
			list.add(getExtension(i));
		}
		return list;
	}

	public int size() {
		return getValueHolder().size();
	}
}
