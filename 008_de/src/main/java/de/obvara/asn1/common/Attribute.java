/*
 * Models an attribute as a sequence with the type OID at child 0 and a set of values at child 1.
 * The value setters create the set on first use through getOrCreateAttrValue, and the readers
 * return null or zero when it is absent. FACTORY and copy both produce AttributeAny, so an
 * attribute of any type can be wrapped.
 */
package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public abstract class Attribute extends ASN1Based {
	public static class Factory<T extends Attribute> extends ASN1Based.Factory<T> {
		//
	}

	/**
	 * Creates attributes of any type (as {@link AttributeAny}).
	 */
	public static final Factory<Attribute> FACTORY = new Factory<Attribute>() {
		// Attribute is abstract, so this factory instantiates the concrete AttributeAny instead.
		@Override
		protected Attribute basicInstantiate() {
			return new AttributeAny();
		}
	};

	public Attribute() {
		//
	}

	public Attribute(String attrType) {
		super();
		setValueHolder(new ASN1SequenceHolder());
		setAttrType(attrType);
	}

	public Attribute(WrappedASN1Sequence asn1Sequence) {
		super(asn1Sequence);
	}

	public void addAttrValue(ASN1Encodable value) {
		getOrCreateAttrValue().addChild(value);
	}

	public void addAttrValue(WrappedASN1Object value) {
		addAttrValue(value.derEncodeObject());
	}

	public void clearAttrValue() {
		// With fewer than two children there is no value set to clear. Otherwise child 1 becomes
		// null and the type OID at child 0 stays.
		if (getValueHolder().size() < 2) {
			return;
		}
		getValueHolder().setChild(1, null);
	}

	public Attribute copy() throws IOException {
		return AttributeAny.FACTORY.create(basicCopy());
	}

	public String getAttrType() {
		ASN1ValueHolder type = getValueHolder().getChild(0);
		if (type != null) {
			// The OID is read back as its dotted string, and null is returned when no type has
			// been set.
			return type.toDERObjectIdentifier().getId();
		} else {
			return null;
		}
	}

	public ASN1ValueHolder getAttrValue(int index) {
		ASN1ValueHolder values = getAttrValues();
		if (values != null) {
			return values.getChild(index);
		} else {
			return null;
		}
	}

	protected ASN1ValueHolder getAttrValues() {
		return getValueHolder().getChild(1);
	}

	private ASN1ValueHolder getOrCreateAttrValue() {
		ASN1ValueHolder values = getAttrValues();
		if (values == null) {
			// The values are held as a set holder in child 1, so add and set calls made before any
			// value exists still work.
			values = new ASN1SetHolder();
			getValueHolder().setChild(1, values);
		}
		return values;
	}

	public void setAttrType(String oid) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(oid));
	}

	public void setAttrValue(int index, ASN1Encodable value) {
		getOrCreateAttrValue().setChild(index, value);
	}

	public void setAttrValue(int index, WrappedASN1Object value) {
		setAttrValue(index, value.derEncodeObject());
	}

	public int size() {
		// Counts only the entries in the value set, not the type OID, and gives 0 when no set
		// exists yet.
		ASN1ValueHolder values = getAttrValues();
		if (values != null) {
			return values.size();
		} else {
			return 0;
		}
	}
}
