/*
 * Models an encrypted-data content as a sequence whose element at position 1 is an
 * EncryptedContentInfo, read and replaced by index. Its factory is a CMSContent factory that
 * claims one content type identifier string, so generic content handling can select this class by
 * that string.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.io.IOException;

public class EncryptedData extends CMSContent {

	/**
	 * A factory for typed instances of {@link EncryptedData}.
	 */
	public static final EncryptedData.Factory FACTORY = new EncryptedData.Factory();

	public EncryptedData() {
		this(new WrappedASN1Sequence());
	}

	public EncryptedData(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	@Override
	public EncryptedData copy() throws IOException {
		return new EncryptedData((WrappedASN1Sequence) getWrappedObject()
				.copy());
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		// Builds a new typed wrapper over element 1 on each call; element 0 is not read here.
		return EncryptedContentInfo.FACTORY
				.createTyped(asn1Sequence().get(1));
	}

	public void setEncryptedContentInfo(EncryptedContentInfo value) {
		asn1Sequence().set(1, value.getWrappedObject());
	}

	/**
	 * A typed factory for the class {@link EncryptedData}.
	 */
	public static class Factory extends CMSContent.Factory<EncryptedData> {
		public Factory() {
			super(EncryptedData.class);
		}

		public EncryptedData createTyped(WrappedASN1Object asn1Object) {
			return (EncryptedData) create(asn1Object);
		}

		@Override
		public boolean isFactoryFor(String type) {
			// This is an exact string match, so any other identifier, including null, gives false.
			return "1.2.840.113549.1.7.6".equals(type);
		}
	}
}
