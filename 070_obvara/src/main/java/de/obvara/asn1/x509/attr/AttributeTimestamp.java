/*
 * Wraps the signature timestamp attribute. A new instance gets its type set to ID, and
 * addTimestamp appends CMS signed data as attribute values. getTimestamps turns every stored value
 * back into a CMS object. A stored value may be signed data itself or an octet string holding a
 * timestamp response, and the reader unwraps the latter before handing it to CMS.FACTORY.
 */
package de.obvara.asn1.x509.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1OctetString;
import de.obvara.asn1.basic.WrappedASN1Sequence;
import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.common.Attribute;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.tsp.TimeStampResp;

/**
 * A type to carry the signature timestamp. Depending on the actual use, the
 * timestamp is carried in a PKCS#7 signed data structure, or in an octet
 * string holding a timestamp response.
 */
public class AttributeTimestamp extends Attribute {

	private static final Logger Log = PACKAGE.Log;

	/** the object identifier of the attribute */
	public static final String ID = "1.2.840.113549.1.9.16.2.14"; //$NON-NLS-1$

	public static final Factory FACTORY = new Factory();

	static public class Factory extends ASN1Based.Factory<AttributeTimestamp> {

		public Factory() {
			super(AttributeTimestamp.class);
		}

		public AttributeTimestamp createTyped(WrappedASN1Object asn1Object) {
			return (AttributeTimestamp) create(asn1Object);
		}
	}

	public AttributeTimestamp() {
		super(new WrappedASN1Sequence());
		setAttrType(ID);
	}

	public AttributeTimestamp(WrappedASN1Sequence asn1Object) {
		super(asn1Object);
	}

	public void addTimestamp(CMS signedData) {
		addAttrValue(signedData.getWrappedObject());
	}

	public CMS[] getTimestamps() {
		// Returns null, not an empty array, when the attribute holds no values, so callers must
		// check for null.
		if (getAttrValues().size() == 0) {
			return null;
		}
		CMS[] tokens = new CMS[getAttrValues().size()];
		for (int j = 0; j < getAttrValues().size(); j++) {
			WrappedASN1Object asn1Object = WrappedASN1Object.create(getAttrValue(j));
			// An octet string is parsed from DER as a TimeStampResp, and the stored value is
			// replaced by the wrapped form of that response's timestamp token.
			if (asn1Object.isOctetString()) {
				byte[] octets = ((WrappedASN1OctetString) asn1Object).getOctets();
				try {
					ASN1Sequence seq = (ASN1Sequence) ASN1Primitive.fromByteArray(octets);
					TimeStampResp resp = TimeStampResp.getInstance(seq);
					asn1Object = WrappedASN1Object.create(resp.getTimeStampToken()
							.toASN1Primitive());
				} catch (IOException e) {
					// On a parse failure the warning is logged and the loop goes on, so the
					// unchanged octet string wrapper is passed to CMS.FACTORY for that slot.
					Log.log(Level.WARNING, e.getMessage(), e);
				}
			}
			CMS signedDataAttr = CMS.FACTORY.createTyped(asn1Object);
			tokens[j] = signedDataAttr;
		}
		return tokens;
	}

}
