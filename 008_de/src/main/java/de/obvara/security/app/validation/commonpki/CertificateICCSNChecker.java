/*
 * Reads the ICCSN attribute of a certificate through ICCSNHandler and adds it to the validation
 * result as an info message. It then removes the attribute's OID from the caller's set of
 * unhandled extensions. A read failure invalidates the certificate, but the OID is still removed.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICertificateChecker;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.extension.common.ICCSNHandler;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.util.Set;

import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;

public class CertificateICCSNChecker implements ICertificateChecker {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Dotted OID string of the ISIS-MTT ICCSN attribute, used both in the I/O error message and as
	 * the key removed from the unhandled set.
	 */
	private static final String ICCSN = ISISMTTObjectIdentifiers.id_isismtt_at_iCCSN
			.getId();

	@Override
	public void checkCertificate(IX509Certificate certificate,
			IValidationParameters params, Set<String> unhandledExtensionOIDs,
			VSCertificate vsCert) {

		String iccsn = null;
		try {
			iccsn = ICCSNHandler.getICCSN(certificate);
		} catch (IOException e) {
			// Execution continues after invalidation, so iccsn stays null, no info message is
			// added, and the OID is still removed below.
			vsCert.invalidate(CommonValidationMessages
					.ERROR_IO_EXTENSION(e, ICCSN));
		}

		if (iccsn != null) {
			vsCert.addMessage(ValidationMessage
					.createInfo(Msg.getString("CertificateICCSNChecker.InfoICCSN", new Object[] { iccsn })));
		}
		removeSupportedExtensions(certificate, unhandledExtensionOIDs);

	}

	protected void removeSupportedExtensions(IX509Certificate certificate,
			Set<String> unhandledExtensionOIDs) {

		// Removing an OID the set does not contain leaves it unchanged.
		unhandledExtensionOIDs.remove(ICCSN);
	}
}
