/*
 * CMS content stored as a sequence with fixed positions: version at 0 (through CMSContent), digest
 * algorithm at 1, content info at 2 and digest at 3. Each getter turns the element at its index
 * into a typed object through a factory, and each setter replaces that element. The factory claims
 * one fixed content-type id, so findFactory sends that id here.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.io.IOException;

public class DigestedData extends CMSContent {

	public static final DigestedData.Factory FACTORY = new DigestedData.Factory();

	public static class Factory extends CMSContent.Factory<DigestedData> {

		public Factory() {
			super(DigestedData.class);
		}

		public DigestedData createTyped(WrappedASN1Object defaultObject) {
			return (DigestedData) create(defaultObject);
		}

		@Override
		public boolean isFactoryFor(String type) {
			return "1.2.840.113549.1.7.5".equals(type);
		}

	}

	public DigestedData(WrappedASN1Sequence sequence) {
		super(sequence);
	}

	public DigestedData() {
		// Starts with an empty sequence, so indexes 0 to 3 are filled through the setters.
		this(new WrappedASN1Sequence());
	}

	public DigestedData copy() throws IOException {
		return new DigestedData((WrappedASN1Sequence) getWrappedObject().copy());
	}

	public ContentInfo getContentInfo() {
		// Reads index 2 and builds it through CMS.FACTORY, with the result typed as ContentInfo.
		return CMS.FACTORY.createTyped(asn1Sequence().get(2));
	}

	public Digest getDigest() {
		// The digest sits last, at index 3, after the content it covers.
		return Digest.FACTORY.createTyped(asn1Sequence().get(3));
	}

	public DigestAlgorithmIdentifier getDigestAlgorithm() {
		return DigestAlgorithmIdentifier.FACTORY.createTyped(asn1Sequence().get(1));
	}

	public void setContentInfo(ContentInfo contentInfo) {
		asn1Sequence().set(2, contentInfo.getWrappedObject());
	}

	public void setDigest(Digest value) {
		asn1Sequence().set(3, value.getWrappedObject());
	}

	public void setDigestAlgorithm(DigestAlgorithmIdentifier digestAlgorithm) {
		asn1Sequence().set(1, digestAlgorithm.getWrappedObject());
	}

}
