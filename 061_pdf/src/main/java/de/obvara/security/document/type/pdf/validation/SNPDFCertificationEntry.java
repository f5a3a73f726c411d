/*
 * A state node for a certification signature of a PDF document. It keeps the change and permission
 * logic of the PDF signature node and supplies its own label texts and certificate icon names. The
 * factory in this package picks it when the validated entry reports a certification signature.
 */
package de.obvara.security.document.type.pdf.validation;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

public class SNPDFCertificationEntry extends SNPDFSignatureEntry {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SNPDFCertificationEntry(IValidationState contextState) {
		super(contextState);
	}

	public SNPDFCertificationEntry(String name, IValidationState contextState) {
		super(name, contextState);
	}

	@Override
	protected String basicGetLabel(String n, String localName) {
		// The label depends on two values: n selects the level and localName selects personal
		// signature or seal. Any other pair, including null values, falls through to the default
		// label.
		if ("simple/advanced".equals(n)) {
			if ("personal".equals(localName)) {
				return Msg.getString(
						"SNPDFCertificationEntry.LabelSignature");
			}
			if ("seal".equals(localName)) {
				return Msg
						.getString(
								"SNPDFCertificationEntry.LabelSeal");
			}
		} else if ("qualified".equals(n)) {
			if ("personal".equals(localName)) {
				return Msg
						.getString(
								"SNPDFCertificationEntry.LabelQualifiedSignature");
			}
			if ("seal".equals(localName)) {
				return Msg
						.getString(
								"SNPDFCertificationEntry.LabelQualifiedSeal");
			}
		}
		// Reached for an unknown level, or a known level with a localName other than personal or
		// seal.
		return Msg
				.getString(
						"SNPDFCertificationEntry.DefaultLabel");
	}

	protected String getIconInvalid() {
		return "certificate_error";
	}

	protected String getIconUndefined() {
		return "certificate";
	}

	protected String getIconUnknown() {
		return "certificate_information";
	}

	@Override
	protected String getIconValid() {
		if (getDigestState() != null && getDigestState().getChangeLevel() >= 1) {
			return "certificate_ok";
		} else {
			return "certificate_ok";
		}
	}

	protected String getIconWarning() {
		return "certificate_warning";
	}

}
