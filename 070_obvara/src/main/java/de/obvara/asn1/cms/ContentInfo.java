package de.obvara.asn1.cms;

import de.obvara.asn1.basic.ASN1BasedObject;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

/**
 * Element 0 holds the content type and element 1 the content; subclasses set the content through
 * setContent.
 */
abstract public class ContentInfo extends ASN1BasedObject {

	public ContentInfo() {
		super(new WrappedASN1Sequence());
	}

	public ContentInfo(WrappedASN1Sequence seq) {
		super(seq);
	}

	public ContentType getContentType() {
		return ContentType.FACTORY.createTyped(asn1Sequence().get(0));
	}

	public void setContentType(ContentType contentType) {
		asn1Sequence().set(0, contentType.getWrappedObject());
	}

	protected void setContent(WrappedASN1Object object) {
		asn1Sequence().set(1, object, 0, true);
	}

}
