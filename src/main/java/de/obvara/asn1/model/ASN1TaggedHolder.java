package de.obvara.asn1.model;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * Holder of a tagged object ([n] EXPLICIT or IMPLICIT). Its one child is the tagged content.
 * <p>
 * A parsed tagged object does not tell whether it was tagged explicitly; the reader says so with
 * {@link #setExplicit(boolean)} before {@link #getChild()}. Implicitly tagged content is read as a
 * sequence (constructed) or as an octet string of the content octets (primitive); the typed
 * readers of {@link ASN1ValueHolder} then decode it through this container.
 */
public class ASN1TaggedHolder extends ASN1ValueHolder {

	/**
	 * The identifier octets for the tag class and number.
	 */
	static byte[] createIdentifier(int tagClass, boolean constructed, int tagNo) {
		int first = tagClass | (constructed ? BERTags.CONSTRUCTED : 0);
		if (tagNo < 31) {
			return new byte[] { (byte) (first | tagNo) };
		}
		int count = 1;
		for (int v = tagNo >>> 7; v > 0; v >>>= 7) {
			count++;
		}
		byte[] result = new byte[count + 1];
		result[0] = (byte) (first | 0x1F);
		for (int i = count; i >= 1; i--) {
			result[i] = (byte) ((tagNo & 0x7F) | (i == count ? 0 : 0x80));
			tagNo >>>= 7;
		}
		return result;
	}

	/**
	 * Length of the identifier octets at the start of encoded.
	 */
	static int identifierLength(byte[] encoded) {
		if ((encoded[0] & 0x1F) != 0x1F) {
			return 1;
		}
		int i = 1;
		while ((encoded[i] & 0x80) != 0) {
			i++;
		}
		return i + 1;
	}

	/**
	 * The encoding with its identifier octets replaced.
	 */
	static ASN1Primitive replaceIdentifier(byte[] encoded, byte[] identifier) throws IOException {
		int skip = identifierLength(encoded);
		byte[] result = new byte[identifier.length + encoded.length - skip];
		System.arraycopy(identifier, 0, result, 0, identifier.length);
		System.arraycopy(encoded, skip, result, identifier.length, encoded.length - skip);
		return ASN1Primitive.fromByteArray(result);
	}

	/**
	 * Implicitly tagged content with the universal identifier of a sequence or octet string.
	 */
	static ASN1Primitive readImplicit(ASN1TaggedObject tagged) {
		try {
			byte[] encoded = tagged.getEncoded(ASN1Encoding.DER);
			boolean constructed = (encoded[0] & BERTags.CONSTRUCTED) != 0;
			return replaceIdentifier(encoded,
					new byte[] { (byte) (constructed ? (BERTags.SEQUENCE | BERTags.CONSTRUCTED) : BERTags.OCTET_STRING) });
		} catch (IOException e) {
			throw new IllegalStateException("tagged object not readable", e);
		}
	}

	private ASN1ValueHolder content;

	private boolean contentRead;

	private boolean explicit;

	private int tagNo;

	/**
	 * A holder for a new tagged object.
	 */
	public ASN1TaggedHolder(boolean explicit, int tagNo, ASN1Encodable content) {
		super();
		this.explicit = explicit;
		this.tagNo = tagNo;
		this.content = adopt(content);
		this.contentRead = true;
	}

	public ASN1TaggedHolder(ASN1TaggedObject value) {
		super(value);
		this.tagNo = value.getTagNo();
		// a parsed object says nothing about its tagging; explicit until the reader tells
		this.explicit = true;
	}

	@Override
	public void addChild(ASN1Encodable encodable) {
		setChild(encodable);
	}

	protected ASN1ValueHolder adopt(ASN1Encodable encodable) {
		ASN1ValueHolder holder = ASN1ValueHolder.create(encodable);
		if (holder != null) {
			holder.setContainer(this);
		}
		return holder;
	}

	@Override
	protected ASN1Primitive createASN1Primitive() {
		ASN1Primitive inner = content == null ? null : content.toASN1Primitive();
		if (inner == null) {
			return null;
		}
		if (isExplicit()) {
			return new DERTaggedObject(true, getTagClass(), tagNo, inner);
		}
		// implicit: the content's own identifier is replaced by the tag, so the result reads back
		// like parsed data
		try {
			byte[] encoded = inner.getEncoded(ASN1Encoding.DER);
			boolean constructed = (encoded[0] & BERTags.CONSTRUCTED) != 0;
			return replaceIdentifier(encoded, createIdentifier(getTagClass(), constructed, tagNo));
		} catch (IOException e) {
			throw new IllegalStateException("tagged object not encodable", e);
		}
	}

	@Override
	public ASN1ValueHolder getChild() {
		if (!contentRead) {
			content = adopt(readContent((ASN1TaggedObject) getValue()));
			contentRead = true;
		}
		return content;
	}

	@Override
	public ASN1ValueHolder getChild(int index) {
		return index == 0 ? getChild() : null;
	}

	/**
	 * The tag class, context specific here.
	 */
	protected int getTagClass() {
		return BERTags.CONTEXT_SPECIFIC;
	}

	public int getTagNo() {
		return tagNo;
	}

	@Override
	public void insertChild(int index, ASN1Encodable encodable) {
		if (index != 0) {
			throw new UnsupportedOperationException("a tagged object has one child");
		}
		setChild(encodable);
	}

	@Override
	public boolean isExplicit() {
		return explicit;
	}

	@Override
	public boolean isTagged() {
		return true;
	}

	@Override
	public Iterator<ASN1ValueHolder> iterator() {
		ASN1ValueHolder child = getChild();
		if (child == null) {
			return Collections.emptyIterator();
		}
		return Collections.singletonList(child).iterator();
	}

	protected ASN1Primitive readContent(ASN1TaggedObject tagged) {
		if (tagged == null) {
			return null;
		}
		if (isExplicit()) {
			try {
				return tagged.getExplicitBaseObject().toASN1Primitive();
			} catch (IllegalStateException e) {
				// implicitly tagged data read as explicit: fall through
			}
		}
		return readImplicit(tagged);
	}

	@Override
	public void setChanged(boolean changed) {
		super.setChanged(changed);
		if (changed && getContainer() != null && !getContainer().isChanged()) {
			getContainer().setChanged(true);
		}
	}

	@Override
	public void setChild(ASN1Encodable encodable) {
		content = adopt(encodable);
		contentRead = true;
		setChanged(true);
	}

	@Override
	public void setChild(int index, ASN1Encodable encodable) {
		if (index != 0) {
			throw new UnsupportedOperationException("a tagged object has one child");
		}
		setChild(encodable);
	}

	/**
	 * Sets the tagging. On a parsed, unchanged object the content is read anew with it.
	 */
	@Override
	public void setExplicit(boolean explicit) {
		if (this.explicit == explicit) {
			return;
		}
		this.explicit = explicit;
		if (!isChanged() && getValue() != null) {
			contentRead = false;
			content = null;
		} else {
			setChanged(true);
		}
	}

	@Override
	public void setValue(ASN1Primitive value) {
		super.setValue(value);
		if (value instanceof ASN1TaggedObject) {
			tagNo = ((ASN1TaggedObject) value).getTagNo();
			content = null;
			contentRead = false;
			// keep the given value as it is
			setChanged(false);
		}
	}

	@Override
	public int size() {
		return getChild() == null ? 0 : 1;
	}
}
