/*
 * Wraps an octet string that holds encrypted content bytes; getBytes and setBytes read and replace
 * its octets in place. The nested factory accepts either a single octet string, which it passes to
 * the base factory's create, or a sequence of octet strings. For a sequence it joins the pieces,
 * in order, into one new instance, so callers read the content as one flat byte array either way.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;
import de.obvara.asn1.basic.WrappedASN1Sequence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EncryptedContent extends ASN1Based {

	/**
	 * A factory for typed instances of {@link EncryptedContent}.
	 */
	public static final EncryptedContent.Factory FACTORY = new EncryptedContent.Factory();

	public EncryptedContent(byte[] data) {
		this(new WrappedASN1OctetString(data));
	}

	public EncryptedContent(WrappedASN1OctetString asn1Object) {
		super(asn1Object);
	}

	@Override
	public EncryptedContent copy() throws IOException {
		return new EncryptedContent((WrappedASN1OctetString) getWrappedObject()
				.copy());
	}

	public byte[] getBytes() {
		return asn1OctetString().getOctets();
	}

	public void setBytes(byte[] value) {
		asn1OctetString().setOctets(value);
	}

	/**
	 * A typed factory for the class {@link EncryptedContent}.
	 */
	public static class Factory extends ASN1Based.Factory<EncryptedContent> {
		public Factory() {
			super(EncryptedContent.class);
		}

		public EncryptedContent createTyped(WrappedASN1Object asn1Object) {
			// A sequence is treated as content split into pieces, and each element is cast to an
			// octet string. Any other element type throws ClassCastException. For example, pieces
			// of 3 and 5 bytes give one 8-byte content, and an empty sequence gives empty content.
			if (asn1Object.isSequence()) {
				// content split into a sequence of octet strings is concatenated
				WrappedASN1Sequence seq = (WrappedASN1Sequence) asn1Object;
				int size = seq.size();
				// The initial capacity is the element count, not the byte total, so it is only a
				// size hint and the stream grows as needed.
				ByteArrayOutputStream stream = new ByteArrayOutputStream(size);
				for (int i = 0; i < size; i++) {
					byte[] octets = ((WrappedASN1OctetString) seq.get(i))
							.getOctets();
					try {
						stream.write(octets);
					} catch (IOException e) {
						// Writing to a ByteArrayOutputStream only fills memory, so this
						// IOException is not expected. It is rethrown unchecked so createTyped
						// needs no throws clause.
						throw new IllegalStateException(e);
					}
				}
				return new EncryptedContent(stream.toByteArray());
			} else {
				return (EncryptedContent) create(asn1Object);
			}
		}
	}
}
