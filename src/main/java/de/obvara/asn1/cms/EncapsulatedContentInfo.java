package de.obvara.asn1.cms;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * CMS EncapsulatedContentInfo: SEQUENCE { eContentType ContentType, eContent [0] EXPLICIT OCTET
 * STRING OPTIONAL }.
 */
public class EncapsulatedContentInfo extends ContentInfo {

	public static class Factory extends ContentInfo.Factory<EncapsulatedContentInfo> {
		//
	}

	public static final Factory FACTORY = new Factory();

	public EncapsulatedContentInfo() {
		super();
	}

	/**
	 * The encapsulated content octets; null when the content is detached.
	 */
	public byte[] getContentBytes() {
		ASN1ValueHolder content = getValueHolder().getNextTaggedGetChild(1, 0, true);
		if (content == null) {
			return null;
		}
		return ASN1OctetString.getInstance(content.toASN1Primitive()).getOctets();
	}

	public boolean isContentTypeData() {
		ContentType type = getContentType();
		return type != null && type.equalsId(CMSObjectIdentifiers.data);
	}

	public void setContent(byte[] content) {
		setContent(new DEROctetString(content));
	}

	public void setContentTypeData() {
		setContentType(ContentType.FACTORY.create(CMSObjectIdentifiers.data));
	}
}
