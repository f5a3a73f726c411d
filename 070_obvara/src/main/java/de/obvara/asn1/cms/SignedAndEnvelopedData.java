/*
 * Represents the signed-and-enveloped content kind as a sequence with no field accessors of its
 * own, so its elements are reached only through inherited members. The default constructor starts
 * from an empty sequence, and copy wraps a copy of the underlying sequence. The factory claims one
 * content type identifier string for CMSContent-based selection.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.io.IOException;

public class SignedAndEnvelopedData extends CMSContent {

	/**
	 * A factory for typed instances of {@link SignedAndEnvelopedData}.
	 */
	public static final SignedAndEnvelopedData.Factory FACTORY = new SignedAndEnvelopedData.Factory();

	public SignedAndEnvelopedData() {
		this(new WrappedASN1Sequence());
	}

	public SignedAndEnvelopedData(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	@Override
	public SignedAndEnvelopedData copy() throws IOException {
		return new SignedAndEnvelopedData(
				(WrappedASN1Sequence) getWrappedObject().copy());
	}

	/**
	 * A typed factory for the class {@link SignedAndEnvelopedData}.
	 */
	public static class Factory extends CMSContent.Factory<SignedAndEnvelopedData> {
		public Factory() {
			super(SignedAndEnvelopedData.class);
		}

		public SignedAndEnvelopedData createTyped(WrappedASN1Object asn1Object) {
			return (SignedAndEnvelopedData) create(asn1Object);
		}

		@Override
		public boolean isFactoryFor(String type) {
			// This is an exact, case-sensitive string match, so null or any other identifier gives
			// false.
			return "1.2.840.113549.1.7.4".equals(type);
		}
	}
}
