package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.certificate.CertificateTools;

/**
 * Multivalue attribute where each value is parsed as a ProcurationSyntax. X509AttributeFactory
 * registers it through its OID field.
 */
public class ProcurationAttribute extends AbstractMultivalueAttribute {

	/**
	 * The OID of this attribute.
	 */
	public static final String OID = "1.3.36.8.3.2";

	public ProcurationAttribute(Attribute impl) {
		super(impl);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obvara.security.certificate.IX509Attribute#getLabel()
	 */
	@Override
	public String getLabel() {
		return Msg.getString("ProcurationAttribute.Label");
	}

	/**
	 * If {@link #getStringValue(int)} is to returned as a simple multiline
	 * string value, this is used internally to create the {@link Object}
	 * representing the data at index i.
	 * 
	 * @param i
	 *            the index of the attribute
	 * 
	 * @return the value for i-th attribute
	 */
	public ProcurationSyntax getProcurationSyntax(int i) {
		WrappedASN1Object valueObject = WrappedASN1Object.create(getAttribute().getAttrValue(i));
		return ProcurationSyntax.FACTORY.createTyped(valueObject);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.certificate.attribute.AbstractMultivalueAttribute
	 * #getStringValue(int)
	 */
	@Override
	public String getStringValue(int i) {
		// Builds one line per field that is present. A value with none of the three gives an empty
		// string.
		ProcurationSyntax procuration = getProcurationSyntax(i);
		StringBuilder sb = new StringBuilder();
		String typeOfSubstitution = procuration.getTypeOfSubstitution();
		if (typeOfSubstitution != null) {
			sb.append(Msg.getString("ProcurationAttribute.LabelType") + ": "
					+ typeOfSubstitution).append('\n');
		}
		String country = procuration.getCountry();
		if (country != null) {
			sb.append(
					Msg.getString("ProcurationAttribute.LabelCountry") + ": "
							+ country).append('\n');
		}
		String signingFor;
		// An untagged sign item is read as an issuer serial, and only its serial number is shown.
		// Otherwise the item is rendered as a general name.
		if (procuration.isSigningForIssuerSerial()) {
			signingFor = procuration.getSigningForIssuerSerial().getSerial()
					.getValue().toString();
		} else {
			signingFor = CertificateTools.toString(procuration
					.getSigningForGeneralName());
		}
		if (signingFor != null) {
			sb.append(
					Msg.getString("ProcurationAttribute.LabelSigningFor")
							+ ": " + signingFor).append('\n');
		}
		return sb.toString();
	}
}
