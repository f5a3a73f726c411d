/*
 * Wraps a decoded X.509 attribute and forwards its type, value count and encoded values. It can
 * also unwrap a value's payload when the value parses as an ASN.1 octet string.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.certificate.IX509Attribute;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public class SignerRoleModel {

	private IX509Attribute impl;

	public SignerRoleModel(IX509Attribute impl) {
		this.impl = impl;
	}

	public IX509Attribute getImpl() {
		return impl;
	}

	public int getSize() {
		return getImpl().size();
	}

	public String getType() {
		return getImpl().getType();
	}

	public byte[] getValue(int index) throws IOException {
		return getImpl().getValue(index);
	}

	public byte[] getValueOctets(int index) throws IOException {
		byte[] value = getValue(index);
		if (value == null)
			return null;
		ASN1Primitive asn1 = ASN1Tools.create(value);
		if (asn1 instanceof ASN1OctetString asn1OctetString) {
			byte[] octets = asn1OctetString.getOctets();
			return octets;
		}

		// Any other ASN.1 type is rejected. A null value returns null instead.
		throw new IOException("No octet string!");
	}
}
