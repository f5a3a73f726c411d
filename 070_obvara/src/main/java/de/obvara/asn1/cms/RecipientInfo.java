/*
 * Models one recipient entry as a sequence with a version at position 0, the issuer and serial
 * number at 1, the key encryption algorithm at 2 and the encrypted key at 3. Getters turn each
 * element into a new typed wrapper by fixed index. Setters overwrite the element at that same
 * index, so getter and setter positions must stay in step.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.common.Version;

import java.io.IOException;

public class RecipientInfo extends ASN1Based {

	/**
	 * A factory for typed instances of {@link RecipientInfo}.
	 */
	public static final RecipientInfo.Factory FACTORY = new RecipientInfo.Factory();

	public RecipientInfo() {
		// The sequence starts empty; elements are placed only through the setters.
		this(new WrappedASN1Sequence());
	}

	public RecipientInfo(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	@Override
	public RecipientInfo copy() throws IOException {
		return new RecipientInfo((WrappedASN1Sequence) getWrappedObject().copy());
	}

	public EncryptedKey getEncryptedKey() {
		return EncryptedKey.FACTORY.createTyped(asn1Sequence().get(3));
	}

	/**
	 * The recipient identifier at position 1 is read only as an IssuerAndSerialNumber; these
	 * accessors handle no other identifier form.
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		return IssuerAndSerialNumber.FACTORY.createTyped(asn1Sequence().get(1));
	}

	public KeyEncryptionAlgorithmIdentifier getKeyEncryptionAlgorithmIdentifier() {
		return KeyEncryptionAlgorithmIdentifier.FACTORY.createTyped(asn1Sequence().get(2));
	}

	public Version getVersion() {
		return Version.FACTORY.createTyped(asn1Sequence().get(0));
	}

	public void setEncryptedKey(EncryptedKey value) {
		asn1Sequence().set(3, value.getWrappedObject());
	}

	public void setIssuerAndSerialNumber(IssuerAndSerialNumber value) {
		asn1Sequence().set(1, value.getWrappedObject());
	}

	public void setKeyEncryptionAlgorithmIdentifier(KeyEncryptionAlgorithmIdentifier value) {
		asn1Sequence().set(2, value.getWrappedObject());
	}

	public void setVersion(Version version) {
		// As in every setter here, a null argument throws NullPointerException before the sequence
		// is changed.
		asn1Sequence().set(0, version.getWrappedObject());
	}

	/**
	 * A typed factory for the class {@link RecipientInfo}.
	 */
	public static class Factory extends ASN1Based.Factory<RecipientInfo> {
		public Factory() {
			super(RecipientInfo.class);
		}

		public RecipientInfo createTyped(WrappedASN1Object asn1Object) {
			return (RecipientInfo) create(asn1Object);
		}
	}
}
