/*
 * Wraps an attribute whose values are timestamp tokens held as CMS structures. Timestamps go in
 * through addTimestamp and come back out of getTimestamps, which rebuilds a CMS object from each
 * stored value. New factory-made instances get their type OID set by the create-new hook.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * an rfc3161 attribute
 */
public class AttributeTimestamp extends Attribute {
	final static private Logger Log = PACKAGE.Log;

	static public final String ID = "1.2.840.113549.1.9.16.2.14"; //$NON-NLS-1$

	public static class Factory extends Attribute.Factory<AttributeTimestamp> {
		//
	}

	static final public Factory FACTORY = new Factory();

	public void addTimestamp(CMS timestamp) {
		addAttrValue(timestamp);
	}

	/**
	 * @return An array of all associated timestamps
	 */
	public CMS[] getTimestamps() {
		// No stored values gives null, not an empty array.
		if (getAttrValues().size() == 0) {
			return null;
		}
		int size = getAttrValues().size();
		CMS[] results = new CMS[size];
		for (int i = 0; i < size; i++) {
			ASN1Primitive asn1 = getAttrValue(i).toASN1Primitive();
			// An octet-string value is parsed as a sequence, and if it has at least two elements
			// the second one is passed to the CMS factory. If parsing or the cast fails, the error
			// is only logged and the octet string itself is used.
			if (asn1 instanceof ASN1OctetString) {
				byte[] octets = ((ASN1OctetString) asn1).getOctets();
				try {
					ASN1Sequence asn1Seq = (ASN1Sequence) ASN1Tools
							.create(octets);
					if (asn1Seq.size() > 1) {
						asn1 = asn1Seq.getObjectAt(1).toASN1Primitive();
					}
				} catch (Exception ex) {
					Log.log(Level.WARNING, ex.getMessage(), ex);
				}
			}
			results[i] = CMS.FACTORY.create(asn1);
		}
		return results;
	}

	@Override
	protected void initializeAfterCreateNew() {
		super.initializeAfterCreateNew();
		// Runs after the superclass setup, so every instance made through createNew starts with
		// this type OID at child 0.
		setAttrType(ID);
	}
}
