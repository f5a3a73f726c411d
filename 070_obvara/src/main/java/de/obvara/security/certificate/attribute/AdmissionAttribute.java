/*
 * Turns the single admission value of a certificate attribute into indented multi-line text.
 * getStringValue decodes value 0 into an AdmissionSyntax and passes one StringBuilder down a chain
 * of write overloads. The syntax writes its authority and each Admissions entry; an Admissions
 * writes its authority, naming authority and profession infos; those write their own fields. Each
 * nesting level adds three spaces of indent, and each field present yields a "label: value" line
 * with the label taken from the message bundle. Null fields are left out.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.basic.WrappedASN1Object;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.GeneralName;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.tools.hex.HexTools;

import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;

/**
 * An admission attribute according to ISISMTT, see {@link AdmissionSyntax}.
 * 
 */
public class AdmissionAttribute extends AbstractSingleValueAttribute {

	public static final String OID = ISISMTTObjectIdentifiers.id_isismtt_at_admission
			.getId();

	public AdmissionAttribute(Attribute attribute) {
		super(attribute);
	}

	@Override
	public String getLabel() {
		return Msg.getString("AdmissionAttribute.Label"); //$NON-NLS-1$
	}

	@Override
	public String getStringValue() {
		StringBuilder builder = new StringBuilder();
		write(getAdmissionSyntax(), builder);
		return builder.toString();
	}

	/**
	 * The top level writes without indent, and each Admissions entry gets a header line before
	 * being written with an indent of three spaces.
	 */
	protected void write(AdmissionSyntax obj, StringBuilder builder) {
		GeneralName value = obj.getAdmissionAuthority();
		if (value != null) {
			builder.append(Msg.getString("AdmissionAttribute.LabelAdmissionAuthority")) //$NON-NLS-1$
					.append(": ") //$NON-NLS-1$
					.append(CertificateTools.toString(value))
					.append("\n"); //$NON-NLS-1$
		}
		// One header line is written per entry; an empty list adds nothing further.
		Admissions[] contentsOfAdmissions = obj.getContentsOfAdmissions();
		if (contentsOfAdmissions != null) {
			for (int i = 0; i < contentsOfAdmissions.length; i++) {
				Admissions admissions = contentsOfAdmissions[i];
				builder.append(Msg.getString("AdmissionAttribute.LabelAdmissions")) //$NON-NLS-1$
						.append(": ").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
				write(admissions, builder, "   "); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Lines at this level use the caller's indent. Nested naming authority and profession info
	 * blocks use indent plus three spaces, so under an Admissions entry they start with six
	 * spaces.
	 */
	protected void write(Admissions obj, StringBuilder builder, String indent) {
		GeneralName value = obj.getAdmissionAuthority();
		if (value != null) {
			builder.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelAdmissionAuthority")) //$NON-NLS-1$
					.append(": ") //$NON-NLS-1$
					.append(CertificateTools.toString(value))
					.append("\n"); //$NON-NLS-1$
		}
		NamingAuthority na = obj.getNamingAuthority();
		if (na != null) {
			builder.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelNamingAuthority")) //$NON-NLS-1$
					.append(": ").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			write(na, builder, indent + "   "); //$NON-NLS-1$
		}
		ProfessionInfo[] pi = obj.getProfessionInfos();
		if (pi != null) {
			for (int i = 0; i < pi.length; i++) {
				ProfessionInfo professionInfo = pi[i];
				builder.append(indent)
						.append(Msg.getString("AdmissionAttribute.LabelProfessionInfo")).append(": ") //$NON-NLS-1$ //$NON-NLS-2$
						.append("\n"); //$NON-NLS-1$
				write(professionInfo, builder, indent + "   "); //$NON-NLS-1$
			}
		}
	}

	protected void write(NamingAuthority obj, StringBuilder builder,
			String indent) {
		// ID, URL and text are each optional and get their own line only when non-null.
		String str = obj.getNamingAuthorityId();
		if (str != null) {
			builder.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelID")).append(": ").append(str).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		str = obj.getNamingAuthorityUrl();
		if (str != null) {
			builder.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelURL")).append(": ").append(str).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		str = obj.getNamingAuthorityText();
		if (str != null) {
			builder.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelText")).append(": ").append(str).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	protected void write(ProfessionInfo obj, StringBuilder builder,
			String indent) {
		NamingAuthority na = obj.getNamingAuthority();
		if (na != null) {
			builder.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelNamingAuthority")) //$NON-NLS-1$
					.append(": ").append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
			write(na, builder, indent + "   "); //$NON-NLS-1$
		}
		// Profession items are joined with commas and no spaces on one line, e.g. {"a","b"} gives
		// "a,b". The line is omitted for a null or empty array.
		String[] str = obj.getAllProfessionItems();
		if (str != null && str.length > 0) {
			builder.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelProfessions")).append(": "); //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < str.length; i++) {
				builder.append(str[i]);
				if (i < str.length - 1) {
					builder.append(","); //$NON-NLS-1$
				}
			}
			builder.append("\n"); //$NON-NLS-1$
		}
		String registrationNumber = obj.getRegistrationNumber();
		if (registrationNumber != null) {
			builder.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelRegistrationNumber")).append(": ").append(registrationNumber).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Raw bytes are shown as a hex string via HexTools.
		byte[] bin = obj.getAdditionalProfessionInfo();
		if (bin != null) {
			builder.append(indent)
					.append(Msg.getString("AdmissionAttribute.LabelAdditionalInfo")).append(": ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(HexTools.bytesToHexString(bin)).append("\n"); //$NON-NLS-1$
		}
	}

	public AdmissionSyntax getAdmissionSyntax() {
		// Only the first attribute value (index 0) is decoded, and a new object is built on every
		// call.
		return AdmissionSyntax.FACTORY.createTyped(WrappedASN1Object.create(getAttribute().getAttrValue(0)));
	}
}
