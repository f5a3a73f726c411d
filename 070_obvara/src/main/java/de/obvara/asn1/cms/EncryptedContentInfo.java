/*
 * Models a sequence that holds the content type at position 0, the content encryption algorithm at
 * position 1 and optional encrypted content under tag 0 at position 2. Each getter builds a new
 * typed wrapper over the current element on every call. Each setter replaces an element by
 * position with the value's wrapped object.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.io.IOException;

public class EncryptedContentInfo extends ASN1Based {

	/**
	 * A factory for typed instances of {@link EncryptedContentInfo}.
	 */
	public static final EncryptedContentInfo.Factory FACTORY = new EncryptedContentInfo.Factory();

	public EncryptedContentInfo() {
		// The sequence starts empty; the three setters fill positions 0, 1 and 2.
		this(new WrappedASN1Sequence());
	}

	public EncryptedContentInfo(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	@Override
	public EncryptedContentInfo copy() throws IOException {
		return new EncryptedContentInfo((WrappedASN1Sequence) getWrappedObject()
				.copy());
	}

	public ContentEncryptionAlgorithmIdentifier getContentEncryptionAlgorithmIdentifier() {
		return ContentEncryptionAlgorithmIdentifier.FACTORY
				.createTyped(asn1Sequence().get(1));
	}

	public ContentType getContentType() {
		return ContentType.FACTORY.createTyped(asn1Sequence().get(0));
	}

	public EncryptedContent getEncryptedContent() {
		// The encrypted content is optional, so it is found by its tag 0 from position 2 rather
		// than by plain index. When no such element exists, this returns null.
		WrappedASN1Object content = asn1Sequence().getNextTagged(2, 0);
		if (content == null) {
			return null;
		}
		// The tag is stripped before typing. EncryptedContent's factory then also accepts content
		// split into a sequence of octet strings.
		return EncryptedContent.FACTORY.createTyped(WrappedASN1Object
				.untag(content));
	}

	public void setContentEncryptionAlgorithmIdentifier(
			ContentEncryptionAlgorithmIdentifier value) {
		asn1Sequence().set(1, value.getWrappedObject());
	}

	public void setContentType(ContentType contentType) {
		asn1Sequence().set(0, contentType.getWrappedObject());
	}

	public void setEncryptedContent(EncryptedContent value) {
		// Stores the content at position 2 under tag 0, which is the tag getEncryptedContent
		// searches for.
		asn1Sequence().set(2, value.getWrappedObject(), 0, false);
	}

	/**
	 * A typed factory for the class {@link EncryptedContentInfo}.
	 */
	public static class Factory extends ASN1Based.Factory<EncryptedContentInfo> {
		public Factory() {
			super(EncryptedContentInfo.class);
		}

		public EncryptedContentInfo createTyped(WrappedASN1Object asn1Object) {
			return (EncryptedContentInfo) create(asn1Object);
		}
	}
}
