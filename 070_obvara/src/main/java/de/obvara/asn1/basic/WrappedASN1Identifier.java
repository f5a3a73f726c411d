package de.obvara.asn1.basic;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class WrappedASN1Identifier extends WrappedASN1Primitive {

	/**
	 * Holds no identifier until setId, as there is no empty object identifier.
	 */
	public WrappedASN1Identifier() {
		super(null);
	}

	public WrappedASN1Identifier(ASN1ObjectIdentifier object) {
		super(object);
	}

	public WrappedASN1Identifier(String id) {
		this(new ASN1ObjectIdentifier(id));
	}

	/**
	 * Compares by identifier value through ASN1ObjectIdentifier.equals.
	 */
	public boolean equalsId(ASN1ObjectIdentifier oid) {
		return ((ASN1ObjectIdentifier) derGetObject()).equals(oid);
	}

	public String getId() {
		return ((ASN1ObjectIdentifier) derGetObject()).getId();
	}

	@Override
	public boolean isIdentifier() {
		return true;
	}

	/**
	 * The string must be a valid dotted identifier, or ASN1ObjectIdentifier rejects it.
	 */
	public void setId(String id) {
		derSetObject(new ASN1ObjectIdentifier(id));
	}

	@Override
	public String stringValue() {
		return getId();
	}

}
