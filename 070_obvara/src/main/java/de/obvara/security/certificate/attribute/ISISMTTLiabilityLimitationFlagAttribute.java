/*
 * Reads the ISIS-MTT liability-limitation flag attribute as one BOOLEAN and shows it as a
 * localized limited or unlimited text.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.basic.WrappedASN1Boolean;
import de.obvara.asn1.common.Attribute;

/**
 * See iso mtt spec.
 * 
 */
public class ISISMTTLiabilityLimitationFlagAttribute extends
		AbstractSingleValueAttribute {

	public static String OID = "0.2.262.1.10.12.0"; //$NON-NLS-1$

	public ISISMTTLiabilityLimitationFlagAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg
				.getString("ISISMTTLiabilityLimitationFlagAttribute.Label"); //$NON-NLS-1$
	}

	/**
	 * The display text is chosen only from isLimited; the raw value itself is never shown.
	 */
	@Override
	public String getStringValue() {
		if (isLimited()) {
			return Msg
					.getString("ISISMTTLiabilityLimitationFlagAttribute.LabelLimited"); //$NON-NLS-1$
		}
		return Msg
				.getString("ISISMTTLiabilityLimitationFlagAttribute.LabelUnlimited"); //$NON-NLS-1$
	}

	/**
	 * Reads only the first attribute value, which must wrap to a BOOLEAN; TRUE means limited.
	 */
	public boolean isLimited() {
		return ((WrappedASN1Boolean) WrappedASN1Object.create(getAttribute().getAttrValue(0)))
				.isTrue();
	}
}
