package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

/**
 * Encapsulated content together with its content type. Accessors for the type and the content come
 * from CMS.
 */
public class EncapsulatedContentInfo extends CMS {

	private static final Logger Log = PACKAGE.Log;

	/**
	 * A factory for typed instances of {@link EncapsulatedContentInfo}.
	 */
	public static final EncapsulatedContentInfo.Factory FACTORY = new EncapsulatedContentInfo.Factory();

	/**
	 * A new instance starts with content type data, so it is usable before any content is set.
	 */
	public EncapsulatedContentInfo() {
		super();
		setContentTypeData();
	}

	public EncapsulatedContentInfo(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	@Override
	public EncapsulatedContentInfo copy() throws IOException {
		return new EncapsulatedContentInfo((WrappedASN1Sequence) getWrappedObject().copy());
	}

	/**
	 * Get the content as binary data.
	 * 
	 * @return The content as binary data, or null if there is no content
	 */
	public byte[] getContent() {
		CMSContent contentObject = getContentObject();
		if (contentObject == null) {
			return null;
		}
		// Null means there is no content. A read failure is logged and returns an empty array
		// instead, so callers can tell the two cases apart.
		try {
			return contentObject.getBytes();
		} catch (IOException e) {
			Log.log(Level.WARNING, "Unable to retrieve contents.", e);
		}
		return new byte[0];
	}

	/**
	 * The encapsulated content octets; null when the content is detached.
	 */
	public byte[] getContentBytes() {
		return getContent();
	}

	public boolean isContentTypeData() {
		return isData();
	}

	/**
	 * The bytes are stored as an octet string.
	 */
	public void setContent(byte[] data) {
		setContent(new WrappedASN1OctetString(data));
	}

	@Override
	public void setContent(WrappedASN1Object content) {
		super.setContent(content);
	}

	public void setContentTypeData() {
		ensureContentType(CMSObjectIdentifiers.data);
	}

	/**
	 * A typed factory for the class {@link EncapsulatedContentInfo}.
	 */
	public static class Factory extends ASN1Based.Factory<EncapsulatedContentInfo> {
		public Factory() {
			super(EncapsulatedContentInfo.class);
		}

		public EncapsulatedContentInfo createTyped(WrappedASN1Object asn1Object) {
			return (EncapsulatedContentInfo) create(asn1Object);
		}
	}
}
