package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.Attribute;
import de.obvara.tools.hex.HexTools;

import java.io.IOException;

/**
 * The wrapper of an attribute type that no other wrapper is registered for: labelled by its type
 * OID, each value shown as "#" and the hex of its DER encoding.
 */
public class UnknownAttribute extends AbstractMultivalueAttribute {

	/**
	 * No attribute type has this key; the factory falls back to this class for any unregistered
	 * OID.
	 */
	public static final String OID = "unknown"; //$NON-NLS-1$

	public UnknownAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return getType();
	}

	@Override
	public String getStringValue(int pos) {
		try {
			return "#" + HexTools.bytesToHexString(getValue(pos)); //$NON-NLS-1$
		} catch (IOException e) {
			return null;
		}
	}
}
