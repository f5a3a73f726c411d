package de.obvara.security.certificate.common;

import de.obvara.security.certificate.IX509Attribute;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Attribute;

/**
 * An X.509 attribute (of an attribute certificate or the subject directory attributes). Its label
 * is the usual name of the type ("givenName", "dateOfBirth", ...), else the type OID; string
 * values are shown as text, times as given, others as "#" and hex of their DER encoding.
 */
public class X509Attribute implements IX509Attribute {

	private final Attribute attribute;

	public X509Attribute(Attribute attribute) {
		super();
		this.attribute = attribute;
	}

	@Override
	public String getLabel() {
		String label = BCStyle.INSTANCE.oidToDisplayName(attribute.getAttrType());
		return label == null ? getType() : label;
	}

	@Override
	public String getStringValue() {
		return size() == 0 ? null : getStringValue(0);
	}

	@Override
	public String getStringValue(int pos) {
		ASN1Encodable value = attribute.getAttributeValues()[pos];
		if (value instanceof ASN1String) {
			return ((ASN1String) value).getString();
		}
		if (value instanceof ASN1GeneralizedTime) {
			return ((ASN1GeneralizedTime) value).getTimeString();
		}
		try {
			return "#" + HexTools.bytesToHexString(value.toASN1Primitive().getEncoded(ASN1Encoding.DER)); //$NON-NLS-1$
		} catch (IOException e) {
			return value.toString();
		}
	}

	@Override
	public String getType() {
		return attribute.getAttrType().getId();
	}

	@Override
	public byte[] getValue(int pos) throws IOException {
		return attribute.getAttributeValues()[pos].toASN1Primitive().getEncoded(ASN1Encoding.DER);
	}

	@Override
	public boolean isMultiValue() {
		return size() > 1;
	}

	@Override
	public boolean isSingleValue() {
		return size() == 1;
	}

	@Override
	public int size() {
		return attribute.getAttributeValues().length;
	}
}
