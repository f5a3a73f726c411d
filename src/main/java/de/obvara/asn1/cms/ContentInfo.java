package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * CMS ContentInfo: SEQUENCE { contentType ContentType, content [0] EXPLICIT ANY OPTIONAL }.
 */
public class ContentInfo extends ASN1Based {

	public static class Factory<T extends ContentInfo> extends ASN1Based.Factory<T> {
		//
	}

	public ContentInfo() {
		super();
	}

	/**
	 * The content type; null when absent.
	 */
	public ContentType getContentType() {
		return ContentType.FACTORY.create(getValueHolder().getChild(0));
	}

	/**
	 * The dotted OID of the content type; null when absent.
	 */
	public String getContentTypeId() {
		ContentType type = getContentType();
		return type == null ? null : type.getIdentifier();
	}

	/**
	 * Sets the content as [0] EXPLICIT; null removes nothing and sets nothing.
	 */
	protected void setContent(ASN1Encodable content) {
		if (content == null) {
			return;
		}
		getValueHolder().setChild(1, new ASN1TaggedHolder(true, 0, content));
	}

	public void setContentType(ContentType contentType) {
		getValueHolder().setChild(0, contentType);
	}
}
