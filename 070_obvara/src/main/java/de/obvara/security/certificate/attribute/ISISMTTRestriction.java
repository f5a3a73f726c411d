package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.DirectoryString;

/**
 * 
 * From ISIS-MTT standard.
 * <p/>
 * <pre>
 * o id-restriction OBJECT IDENTIFIER ::= { id-isismtt 3 8 }
 *        Restriction ::= Directory
 * 
 * o ub-restriction INTEGER ::= 1024
 *        Restriction ::= DirectoryString { ub-restriction }
 * </pre>
 */
public class ISISMTTRestriction extends AbstractMultivalueAttribute {

	public static final String OID = "1.3.36.8.3.8"; //$NON-NLS-1$

	public ISISMTTRestriction(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("ISISMTTRestriction.Label"); //$NON-NLS-1$
	}

	/**
	 * Unlike the single-value attributes, each index maps to its own value, so every restriction
	 * text can be shown.
	 */
	@Override
	public String getStringValue(int index) {
		return getText(index);
	}

	public String getText(int index) {
		// The index selects one of the attribute's values, and each value is read as a
		// DirectoryString.
		WrappedASN1Object attrValue = WrappedASN1Object.create(getAttribute().getAttrValue(index));
		return DirectoryString.FACTORY.createTyped(attrValue).getString();
	}
}
