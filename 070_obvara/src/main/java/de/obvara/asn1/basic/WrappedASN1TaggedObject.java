package de.obvara.asn1.basic;

import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * Holds a tag number, an explicit flag and a wrapped inner value. The DER form is built again on
 * each derEncodeObject call.
 */
public class WrappedASN1TaggedObject extends WrappedASN1Object {

	private boolean explicit = false;

	private int tagNo;

	private WrappedASN1Object value;

	public WrappedASN1TaggedObject(ASN1TaggedObject derObject) {
		// Only the tag number and explicit flag are taken over. The inner value must be set
		// separately, as create does.
		this(derObject.getTagNo(), derObject.isExplicit());
	}

	public WrappedASN1TaggedObject(int tagNo, boolean explicit) {
		super();
		this.tagNo = tagNo;
		this.explicit = explicit;
	}

	@Override
	public boolean isTagged() {
		return true;
	}

	/**
	 * Return the explicit status of the receiver.
	 */
	public boolean isExplicit() {
		return explicit;
	}

	/**
	 * Set the explicit status of the receiver.
	 * <p>
	 * 
	 * @param explicit
	 */
	public void setExplicit(boolean explicit) {
		this.explicit = explicit;
	}

	/**
	 * Return the tag number of the receiver.
	 */
	public int getTagNo() {
		return tagNo;
	}

	/**
	 * Set the tag number of the receiver.
	 * <p>
	 * 
	 * @param tagNo
	 */
	public void setTagNo(int tagNo) {
		this.tagNo = tagNo;
	}

	/**
	 * Access method for the contained value.
	 * <p>
	 * 
	 * @return The value.
	 */
	public WrappedASN1Object getValue() {
		// A missing value is replaced by a NULL wrapper and stored, so getValue never returns
		// null. A tag with no value is encoded with NULL as its content.
		if (value == null) {
			value = new WrappedASN1Null();
		}
		return value;
	}

	/**
	 * Set the contained object.
	 * <p>
	 * 
	 * @param derObject
	 */
	public void setValue(WrappedASN1Object derObject) {
		this.value = derObject;
	}

	@Override
	public String stringValue() {
		return getValue().stringValue();
	}

	@Override
	public ASN1Encodable derEncodeObject() {
		// Built from the current fields each time, so changes made through setTagNo, setExplicit
		// or setValue appear in the next encoding.
		return new DERTaggedObject(isExplicit(), getTagNo(), getValue()
				.derEncodeObject());
	}

}
