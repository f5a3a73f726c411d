/*
 * Turns the validity model extension into a localized label. CertificateTools.getValidityModel
 * parses the extension, and the model's id, the first element of its sequence, selects one of two
 * known message keys. Any other id produces the unknown-model message with the id filled in.
 */
package de.obvara.security.extension.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.extension.CommonX509ExtensionHandler;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.cert.X509Extension;

public class ValidityModelHandler extends CommonX509ExtensionHandler {

	private static final MessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getLabel() {
		return Msg.getString("ValidityModelHandler.Label");
	}

	@Override
	public String getOID() {
		return "1.3.6.1.4.1.8301.3.5";
	}

	@Override
	public String getStringValue(X509Extension value) throws IOException {
		ValidityModel vm = CertificateTools.getValidityModel(value);
		// getId casts the first sequence element to an identifier, so a model whose first element
		// is of another type throws here.
		String productionIdentifier = vm.getId();
		String msg = productionIdentifier;
		if ("1.3.6.1.4.1.8301.3.5.1".equals(productionIdentifier)) {
			msg = Msg.getString("ValidityModelHandler.LabelModelChain");
		} else if ("1.3.6.1.4.1.8301.3.5.2".equals(productionIdentifier)) {
			msg = Msg.getString("ValidityModelHandler.LabelModelShell");
		} else {
			// An unrecognised id such as "1.2.3" is passed as the message argument, so the raw id
			// still appears in the output.
			msg = Msg.getString("ValidityModelHandler.LabelModelUnknown",
					productionIdentifier);
		}
		return msg;
	}
}
