/*
 * Builds a SmartcardSigner from named arguments. The signer identifier becomes a certificate
 * filter, and one matching card certificate is looked up through an
 * InteractiveSmartcardCertificateProvider. That certificate's sign application and card-holder
 * certificate are then wrapped in the signer. The provider keeps card connections open so the
 * chosen card stays usable. Chain building, the password provider and the authentication prompt
 * are applied before the signer is returned.
 */
package de.obvara.security.device.smartcard.app.signing;

import de.obvara.security.app.CertificateNotFoundException;
import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.smartcard.certificate.InteractiveSmartcardCertificateProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

public class SmartcardSignerFactory extends
		CommonSignerFactory<SmartcardSigner> {
	public static final String ARG_SIGNER_IDENTIFIER = "signerIdentifier";
	public static final String ARG_AUTHENTICATION_PROMPT = "authenticationPrompt";

	public static final String ARG_INCLUDECERTIFICATECHAIN = "includeCertificateChain";

	@Override
	public SmartcardSigner createInstance(IArgs args)
			throws ObjectCreationException {
		IX509CertificateFilter filter = CertificateFilterTools
				.getCertificateFilter(args, ARG_SIGNER_IDENTIFIER);

		InteractiveSmartcardCertificateProvider provider = new InteractiveSmartcardCertificateProvider();
		if (filter == null) {
			// Without a signer identifier, any certificate is accepted.
			filter = AllCertificateFilter.UNIQUE;
		}
		// "signerSelectionInteractive" wins when present; otherwise "signerSelectionUI" is read,
		// and both default to false.
		provider.setSelectionInteractive(ArgTools.getBool(args,
				"signerSelectionInteractive",
				ArgTools.getBool(args, "signerSelectionUI", false)));
		provider.setSelectionUnique(ArgTools.getBool(args,
				"signerSelectionUnique", false));
		// Whether the filter asks for non-repudiation decides which sign application type the
		// lookup searches for.
		provider.setSecurityApplication(CardApplicationTools
				.getSignApplicationType(filter.isX509NonRepudiation()));
		// Connections must stay open because the signer talks to the card later and closes the
		// connection itself in basicDispose.
		provider.setCloseConnections(false);
		Iterator<IX509Certificate> certificates = provider
				.lookupCertificates(filter);

		IX509Certificate certificate = null;
		// Only the first certificate is used; the provider returns at most one.
		if (certificates.hasNext()) {
			certificate = certificates.next();
		}

		if (certificate == null) {
			CertificateNotFoundException cause = new CertificateNotFoundException(
					"no certificate found");
			// A missing certificate is reported as an ObjectCreationException whose cause is a
			// CertificateNotFoundException.
			throw new ObjectCreationException(cause);
		}

		ISignApplication signatureApp = (ISignApplication) provider
				.getCardApplication(certificate);
		ICardHolderCertificate cardHolderCertificate = provider
				.getCardHolderCertificate(certificate);

		SmartcardSigner signer = new SmartcardSigner(signatureApp,
				cardHolderCertificate);

		// Chain building defaults to true. Any failure is swallowed, leaving the path the signer's
		// constructor set: the certificate plus its sorted CA certificates.
		if (isIncludeCertificateChain(args)) {
			try {
				signer.buildCertificatePath();
			} catch (Exception e) {
			}
		}
		// The password provider is taken from the global security environment, not from the
		// arguments.
		signer.setPasswordProvider(SecurityEnvironment.get()
				.getPasswordProvider());
		signer.setAuthenticationPrompt(getAuthenticationPrompt(args));
		return signer;
	}

	public String getAuthenticationPrompt(IArgs args) {
		// Returns null when the argument is absent, which leaves the signer's prompt unset.
		return ArgTools.getString(args, ARG_AUTHENTICATION_PROMPT, null);
	}

	public boolean isIncludeCertificateChain(IArgs args) {
		return ArgTools.getBool(args, ARG_INCLUDECERTIFICATECHAIN, true);
	}
}
