/*
 * Base for a two-element sequence: the content type at index 0 and the content at index 1 under
 * tag [0]. getContentTypeId builds on getContentType. The two setContent overloads store the
 * content by different routes. A wrapped object goes into the sequence with tag 0 and explicit
 * tagging. An ASN1Encodable goes into the value holder as an ASN1TaggedHolder.
 */
package de.obvara.asn1.cms;

import org.bouncycastle.asn1.ASN1Encodable;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

abstract public class ContentInfo extends ASN1Based {

	public static class Factory<T extends ContentInfo> extends ASN1Based.Factory<T> {

		public Factory() {
			super();
		}

		public Factory(Class<T> instanceClass) {
			super(instanceClass);
		}
	}

	public ContentInfo() {
		super(new WrappedASN1Sequence());
	}

	public ContentInfo(WrappedASN1Sequence seq) {
		super(seq);
	}

	public ContentType getContentType() {
		return ContentType.FACTORY.createTyped(asn1Sequence().get(0));
	}

	/**
	 * The dotted OID of the content type; null when absent.
	 */
	public String getContentTypeId() {
		ContentType type = getContentType();
		// A null ContentType gives a null id here instead of a NullPointerException.
		return type == null ? null : type.getIdentifier();
	}

	public void setContentType(ContentType contentType) {
		asn1Sequence().set(0, contentType.getWrappedObject());
	}

	protected void setContent(WrappedASN1Object object) {
		// Index 1, tag 0 and explicit set to true give the same [0] EXPLICIT form as the
		// ASN1Encodable overload.
		asn1Sequence().set(1, object, 0, true);
	}

	/**
	 * Sets the content as [0] EXPLICIT; null sets nothing.
	 */
	protected void setContent(ASN1Encodable content) {
		// Returning early leaves any content already at index 1 in place.
		if (content == null) {
			return;
		}
		getValueHolder().setChild(1, new ASN1TaggedHolder(true, 0, content));
	}

}
