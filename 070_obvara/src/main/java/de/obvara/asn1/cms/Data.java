/*
 * CMS content whose body is one octet string; its factory claims one fixed content-type id for
 * findFactory. getBytes returns the raw octets instead of the DER encoding that CMSContent
 * provides. getContent falls back to DER-encoding the delegate when it is not an octet string.
 * setContent replaces the wrapped object as a whole.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A Data object in an {@link EncapsulatedContentInfo}
 * 
 */
public class Data extends CMSContent {
	public static final Data.Factory FACTORY = new Data.Factory();

	public static class Factory extends CMSContent.Factory<Data> {

		public Factory() {
			super(Data.class);
		}

		public Data createTyped(WrappedASN1Object defaultObject) {
			return (Data) create(defaultObject);
		}

		@Override
		public boolean isFactoryFor(String type) {
			// Data.FACTORY comes first in findFactory's list, so this id is resolved on the first
			// check.
			return "1.2.840.113549.1.7.1".equals(type);
		}

	}

	public Data(WrappedASN1OctetString octetString) {
		super(octetString);
	}

	public Data() {
		this(new WrappedASN1OctetString());
	}

	public Data copy() throws IOException {
		return new Data((WrappedASN1OctetString) getWrappedObject().copy());
	}

	@Override
	public byte[] getBytes() throws IOException {
		// The override makes callers get the content octets, not the octet string's tag and length
		// bytes around them.
		return getContent();
	}

	public byte[] getContent() {
		WrappedASN1Object delegate = getWrappedObject();
		if (delegate == null) {
			return null;
		}
		if (delegate.isOctetString()) {
			return ((WrappedASN1OctetString) delegate).getOctets();
		}

		// A delegate that is not an octet string is serialized whole into memory, so the result
		// includes its tag and length.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			delegate.derEncodeOn(out);
		} catch (IOException e) {
			// unreachable
		}
		return out.toByteArray();
	}

	public void setContent(byte[] content) {
		setContent(new WrappedASN1OctetString(content));
	}

	public void setContent(WrappedASN1Object octetString) {
		// There is no type check, so a non-octet-string object is accepted here and later handled
		// by the DER fallback in getContent.
		setWrappedObject(octetString);
	}

}
