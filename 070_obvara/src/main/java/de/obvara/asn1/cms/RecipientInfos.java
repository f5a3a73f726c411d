/*
 * Wraps a set of recipient entries. Entries are added, and each read by index gives a new
 * RecipientInfo over that set element. size reports the set's element count, so valid indexes run
 * from 0 to size minus 1. The order of entries follows the set wrapper's element order.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Set;

import java.io.IOException;

public class RecipientInfos extends ASN1Based {

	/**
	 * A factory for typed instances of {@link RecipientInfos}.
	 */
	public static final RecipientInfos.Factory FACTORY = new RecipientInfos.Factory();

	public RecipientInfos() {
		this(new WrappedASN1Set());
	}

	public RecipientInfos(WrappedASN1Set asn1Object) {
		super(asn1Object);
	}

	public void add(RecipientInfo value) {
		// A null entry throws NullPointerException before the set is changed.
		asn1Set().add(value.getWrappedObject());
	}

	@Override
	public RecipientInfos copy() throws IOException {
		return new RecipientInfos((WrappedASN1Set) getWrappedObject().copy());
	}

	public RecipientInfo get(int index) {
		return RecipientInfo.FACTORY.createTyped(asn1Set()
				.get(index));
	}

	public int size() {
		return asn1Set().size();
	}

	/**
	 * A typed factory for the class {@link RecipientInfos}.
	 */
	public static class Factory extends ASN1Based.Factory<RecipientInfos> {
		public Factory() {
			super(RecipientInfos.class);
		}

		public RecipientInfos createTyped(WrappedASN1Object asn1Object) {
			return (RecipientInfos) create(asn1Object);
		}
	}
}
