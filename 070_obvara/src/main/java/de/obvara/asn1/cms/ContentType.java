/*
 * Wraps a single object identifier that names a CMS content type. Its factory gives unwrapped
 * instances an ASN1ScalarHolder, because the value is one OID and not a list of children.
 * setIdentifier chooses where to write by checking isWrapped. A wrapped instance updates its
 * identifier through asn1Identifier. An unwrapped one stores a new ASN1ObjectIdentifier in the
 * holder. The reads, copy and equalsId all go through asn1Identifier.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Object;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ContentType extends ASN1Based {
	public static final ContentType.Factory FACTORY = new ContentType.Factory();

	public static class Factory extends ASN1Based.Factory<ContentType> {

		public Factory() {
			super(ContentType.class);
		}

		public ContentType createTyped(WrappedASN1Object defaultObject) {
			return (ContentType) create(defaultObject);
		}

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A scalar holder keeps one value, which setIdentifier fills when the instance is not
			// wrapped.
			return new ASN1ScalarHolder();
		}

	}

	public ContentType() {
		super();
	}

	public ContentType(WrappedASN1Identifier delegate) {
		super(delegate);
	}

	/**
	 * The dotted OID.
	 */
	public String getIdentifier() {
		// Delegates to getIdenifier, so both names read the same wrapped identifier.
		return getIdenifier();
	}

	public String getIdenifier() {
		return asn1Identifier().getId();
	}

	public void setIdentifier(String id) {
		if (isWrapped()) {
			setIdenifier(id);
		} else {
			// The id string is parsed by ASN1ObjectIdentifier, which throws for a malformed dotted
			// id.
			getValueHolder().setValue(new ASN1ObjectIdentifier(id));
		}
	}

	public void setIdenifier(String id) {
		asn1Identifier().setId(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		return asn1Identifier().equals(obj);
	}

	public ContentType copy() throws IOException {
		// The copied wrapped object is cast back to WrappedASN1Identifier to build the new
		// instance.
		return new ContentType((WrappedASN1Identifier) getWrappedObject().copy());
	}

	public boolean equalsId(ASN1ObjectIdentifier id) {
		return asn1Identifier().equalsId(id);
	}

}
