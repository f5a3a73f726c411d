/*
 * Creates a SmartcardAuthenticator from an argument map by looking up a signing certificate on an
 * attached card. The signer filter, selection mode and uniqueness come from the arguments, the
 * filter's non-repudiation flag picks the card application type, and the first certificate the
 * interactive provider returns is used. That certificate's card application and cardholder
 * certificate feed the new authenticator, which then optionally builds its certificate chain and
 * receives the environment's password provider and the prompt from the arguments.
 */
package de.obvara.security.device.smartcard.app.authenticate;

import de.obvara.security.app.CertificateNotFoundException;
import de.obvara.security.app.authentication.CommonAuthenticatorFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.smartcard.certificate.InteractiveSmartcardCertificateProvider;
import de.obvara.security.device.smartcard.device.SmartcardDeviceProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

public class SmartcardAuthenticatorFactory extends
		CommonAuthenticatorFactory<SmartcardAuthenticator> {

	/**
	 * Keys read from the IArgs passed to createInstance; the UI key is only a fallback for the
	 * interactive key.
	 */
	public static final String ARG_SIGNER_SELECTION_UI = "signerSelectionUI";

	public static final String ARG_SIGNER_SELECTION_UNIQUE = "signerSelectionUnique";

	public static final String ARG_SIGNER_SELECTION_INTERACTIVE = "signerSelectionInteractive";

	public static final String ARG_SIGNER_IDENTIFIER = "signerIdentifier";

	public static final String ARG_AUTHENTICATION_PROMPT = "authenticationPrompt";

	public static final String ARG_INCLUDECERTIFICATECHAIN = "includeCertificateChain";

	@Override
	public SmartcardAuthenticator createInstance(IArgs args)
			throws ObjectCreationException {
		// Filter from the signer identifier argument; with none given, AllCertificateFilter.UNIQUE
		// applies.
		Object filter = CertificateFilterTools
				.getCertificateFilter(args, ARG_SIGNER_IDENTIFIER);
		InteractiveSmartcardCertificateProvider certificateProvider = new InteractiveSmartcardCertificateProvider();
		if (filter == null) {
			filter = AllCertificateFilter.UNIQUE;
		}
		// The interactive key wins when present; otherwise the UI key decides, else false, so only
		// signerSelectionUI=true yields true, while signerSelectionInteractive=false overrides it.
		boolean interactive = ArgTools.getBool(args,
				ARG_SIGNER_SELECTION_INTERACTIVE, ArgTools.getBool(args,
						ARG_SIGNER_SELECTION_UI, false));
		certificateProvider.setSelectionInteractive(interactive);
		certificateProvider.setSelectionUnique(ArgTools.getBool(args,
				ARG_SIGNER_SELECTION_UNIQUE, false));

		certificateProvider.setSecurityApplication(CardApplicationTools
				.getSignApplicationType(((IX509CertificateFilter) filter)
						.isX509NonRepudiation()));
		// Connections stay open because the card application taken from the provider below is used
		// by the authenticator afterwards, which closes it in basicDispose.
		certificateProvider.setCloseConnections(false);

		// Only the first matching certificate is used; none leads to an ObjectCreationException
		// wrapping CertificateNotFoundException.
		Iterator certificates = certificateProvider
				.lookupCertificates((IX509CertificateFilter) filter);
		IX509Certificate certificate = null;
		if (certificates.hasNext()) {
			certificate = (IX509Certificate) certificates.next();
		}
		if (certificate == null) {
			CertificateNotFoundException t = new CertificateNotFoundException(
					"no certificate found");
			throw new ObjectCreationException(t);
		}
		IAuthenticateApplication cardApplication = (IAuthenticateApplication) certificateProvider
				.getCardApplication(certificate);
		ICardHolderCertificate cardHolderCertificate = certificateProvider
				.getCardHolderCertificate(certificate);

		// the authenticator runs on the smartcard device of the card's terminal; the card
		// application holds the certificate, as the smartcard device hands it on
		cardApplication.setCardHolderCertificate(cardHolderCertificate);
		SmartcardAuthenticator authenticator = new SmartcardAuthenticator(
				SmartcardDeviceProvider.PROVIDER.getDevice(cardApplication
						.getCardConnection().getCardTerminal()), cardApplication);

		// Chain building defaults to on; any failure is swallowed, leaving the authenticator with
		// the path it already had.
		if (isIncludeCertificateChain(args)) {
			try {
				authenticator.buildCertificatePath();
			} catch (Exception e) {
				// ignore, simply not include certificate chain
			}
		}

		authenticator.setPasswordProvider(SecurityEnvironment.get()
				.getPasswordProvider());
		// The prompt is null when the argument is absent.
		authenticator.setAuthenticationPrompt(getAuthenticationPrompt(args));

		return authenticator;
	}

	public String getAuthenticationPrompt(IArgs args) {
		return ArgTools.getString(args, ARG_AUTHENTICATION_PROMPT, null);
	}

	public boolean isIncludeCertificateChain(IArgs args) {
		return ArgTools.getBool(args, ARG_INCLUDECERTIFICATECHAIN, true);
	}

}
