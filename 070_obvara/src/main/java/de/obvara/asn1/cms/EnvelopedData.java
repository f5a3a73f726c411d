/*
 * Models an enveloped-data content as a sequence with recipient infos at position 1 and the
 * encrypted content info at position 2; element 0 is not accessed here. Getters build new typed
 * wrappers on each call, and setters overwrite elements by index. The factory claims one content
 * type identifier string so CMSContent-based handling can select this class.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.io.IOException;

public class EnvelopedData extends CMSContent {

	/**
	 * A factory for typed instances of {@link EnvelopedData}.
	 */
	public static final EnvelopedData.Factory FACTORY = new EnvelopedData.Factory();

	public EnvelopedData() {
		this(new WrappedASN1Sequence());
	}

	public EnvelopedData(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	@Override
	public EnvelopedData copy() throws IOException {
		return new EnvelopedData((WrappedASN1Sequence) getWrappedObject()
				.copy());
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return EncryptedContentInfo.FACTORY
				.createTyped(asn1Sequence().get(2));
	}

	public RecipientInfos getRecipientInfos() {
		return RecipientInfos.FACTORY.createTyped(asn1Sequence().get(1));
	}

	public void setEncryptedContentInfo(EncryptedContentInfo value) {
		asn1Sequence().set(2, value.getWrappedObject());
	}

	public void setRecipientInfos(RecipientInfos value) {
		asn1Sequence().set(1, value.getWrappedObject());
	}

	/**
	 * A typed factory for the class {@link EnvelopedData}.
	 */
	public static class Factory extends CMSContent.Factory<EnvelopedData> {
		public Factory() {
			super(EnvelopedData.class);
		}

		public EnvelopedData createTyped(WrappedASN1Object asn1Object) {
			return (EnvelopedData) create(asn1Object);
		}

		@Override
		public boolean isFactoryFor(String type) {
			// This is an exact string match, so any other identifier, including null, gives false.
			return "1.2.840.113549.1.7.3".equals(type);
		}
	}
}
