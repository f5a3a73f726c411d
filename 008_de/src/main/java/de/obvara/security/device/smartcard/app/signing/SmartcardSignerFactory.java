/*
 * Creates a smartcard signer from argument values. It resolves a certificate filter, looks up a
 * matching certificate through an interactive card certificate provider, and builds the signer
 * from the card application and holder certificate the provider returns for that certificate. The
 * provider is told not to close connections, so the signer can keep using the card application.
 * Optionally the certificate chain is built, and the signer then receives the environment's
 * password provider and the prompt from the arguments.
 */
package de.obvara.security.device.smartcard.app.signing;

import de.obvara.security.app.CertificateNotFoundException;
import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.smartcard.certificate.InteractiveSmartcardCertificateProvider;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.device.smartcard.device.SmartcardDeviceProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

public class SmartcardSignerFactory extends CommonSignerFactory<SmartcardDevice, SmartcardSigner> {

	public static final String ARG_SIGNER_SELECTION_UNIQUE = "signerSelectionUnique";
	
	public static final String ARG_SIGNER_SELECTION_INTERACTIVE = "signerSelectionInteractive";

	public static final String ARG_SIGNER_SELECTION_UI = "signerSelectionUI";
	
	public static final String ARG_SIGNER_IDENTIFIER = "signerIdentifier";

	public static final String ARG_AUTHENTICATION_PROMPT = "authenticationPrompt";

	public static final String ARG_INCLUDECERTIFICATECHAIN = "includeCertificateChain";

	@Override
	public SmartcardSigner createInstance(IArgs args)
			throws ObjectCreationException {
		IX509CertificateFilter certificateFilter = CertificateFilterTools
				.getCertificateFilter(args, ARG_SIGNER_IDENTIFIER);
		InteractiveSmartcardCertificateProvider provider = new InteractiveSmartcardCertificateProvider();
		if (certificateFilter == null) {
			// Without a signer identifier argument, the UNIQUE filter over all certificates is
			// used.
			certificateFilter = AllCertificateFilter.UNIQUE;
		}
		// Interactive selection reads ARG_SIGNER_SELECTION_INTERACTIVE, falling back to
		// ARG_SIGNER_SELECTION_UI and then to false.
		provider.setSelectionInteractive(ArgTools.getBool(args,
				ARG_SIGNER_SELECTION_INTERACTIVE, ArgTools.getBool(args,
						ARG_SIGNER_SELECTION_UI, false)));
		provider.setSelectionUnique(ArgTools.getBool(args,
				ARG_SIGNER_SELECTION_UNIQUE,false));
		// The type of sign application requested depends on whether the filter asks for
		// non-repudiation certificates.
		provider.setSecurityApplication(CardApplicationTools
				.getSignApplicationType(certificateFilter.isX509NonRepudiation()));
		// Connections stay open because the signer keeps working with the card application found
		// through this provider.
		provider.setCloseConnections(false);
		Iterator i = provider.lookupCertificates(certificateFilter);
		IX509Certificate certificate = null;
		// Only the first matching certificate is used; if there is none, an
		// ObjectCreationException wrapping CertificateNotFoundException is thrown.
		if (i.hasNext()) {
			certificate = (IX509Certificate) i.next();
		}
		if (certificate == null) {
			CertificateNotFoundException e = new CertificateNotFoundException(
					"no certificate found");
			throw new ObjectCreationException(e);
		}
		ISignApplication application = (ISignApplication) provider.getCardApplication(certificate);
		ICardHolderCertificate certificateExtended = provider.getCardHolderCertificate(certificate);
		// the signer runs on the smartcard device of the card's terminal
		SmartcardDevice device = SmartcardDeviceProvider.PROVIDER.getDevice(application
				.getCardConnection().getCardTerminal());
		SmartcardSigner signer = new SmartcardSigner(device, application, certificateExtended);
		// Chain building defaults to true; any failure is ignored, leaving the path that the
		// signer's constructor set.
		if (isIncludeCertificateChain(args)) {
			try {
				signer.buildCertificatePath();
			} catch (Exception e) {
				// ignore
			}
		}
		// The password provider is set after construction, and the signer passes it on to its card
		// application.
		signer.setPasswordProvider(SecurityEnvironment.get()
				.getPasswordProvider());
		signer.setAuthenticationPrompt(getAuthenticationPrompt(args));
		return signer;
	}

	public String getAuthenticationPrompt(IArgs args) {
		return ArgTools.getString(args, ARG_AUTHENTICATION_PROMPT, null);
	}

	public boolean isIncludeCertificateChain(IArgs args) {
		return ArgTools.getBool(args, ARG_INCLUDECERTIFICATECHAIN, true);
	}

	public SmartcardSignerFactory() {
		super();
	}

}
