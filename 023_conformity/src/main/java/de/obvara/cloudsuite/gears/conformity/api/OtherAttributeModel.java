/*
 * Wraps an other-attribute element and gives access to its raw encoded values by position;
 * getValueOctets parses one value as ASN.1 and returns the payload of an octet string.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.evr.v1_2.SAOtherAttributeType;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;

public class OtherAttributeModel
		extends CommonAttributeModel<SAOtherAttributeType> {

	public OtherAttributeModel(SAOtherAttributeType impl) {
		super(impl);
	}

	public int getSize() {
		return 0;
	}

	/**
	 * An index outside the element's value list throws IndexOutOfBoundsException.
	 */
	public byte[] getValue(int index) {
		return getImpl().getValue().get(index);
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

		// Any ASN.1 type other than an octet string is rejected here. A null value returns null
		// earlier.
		throw new IOException("No octet string!");
	}
}
