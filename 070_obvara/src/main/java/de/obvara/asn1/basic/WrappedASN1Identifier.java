package de.obvara.asn1.basic;

import org.bouncycastle.asn1.DERObjectIdentifier;

public class WrappedASN1Identifier extends WrappedASN1Primitive {

	public WrappedASN1Identifier() {
		this("");
	}

	public WrappedASN1Identifier(DERObjectIdentifier object) {
		super(object);
	}

	public WrappedASN1Identifier(String id) {
		this(new DERObjectIdentifier(id));
	}

	/**
	 * Compares by identifier value through DERObjectIdentifier.equals.
	 */
	public boolean equalsId(DERObjectIdentifier oid) {
		return ((DERObjectIdentifier) derGetObject()).equals(oid);
	}

	public String getId() {
		return ((DERObjectIdentifier) derGetObject()).getId();
	}

	@Override
	public boolean isIdentifier() {
		return true;
	}

	/**
	 * The string must be a valid dotted identifier, or DERObjectIdentifier rejects it.
	 */
	public void setId(String id) {
		derSetObject(new DERObjectIdentifier(id));
	}

	@Override
	public String stringValue() {
		return getId();
	}

}
