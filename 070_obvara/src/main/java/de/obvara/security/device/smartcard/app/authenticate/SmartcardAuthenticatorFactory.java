/*
 * Creates a SmartcardAuthenticator from arguments. It picks a certificate filter, has an
 * interactive card certificate provider look up matching certificates, and takes the first match.
 * The card application and card holder certificate found for that match are wrapped into the
 * authenticator. It then optionally extends the certificate path and attaches the environment's
 * password provider and the prompt given in the arguments.
 */
package de.obvara.security.device.smartcard.app.authenticate;

import de.obvara.security.app.CertificateNotFoundException;
import de.obvara.security.app.authentication.CommonAuthenticatorFactory;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.smartcard.certificate.InteractiveSmartcardCertificateProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * A {@link ISecurityApplicationFactory} to create
 * {@link SmartcardAuthenticator} instances.
 * 
 */
public class SmartcardAuthenticatorFactory extends
		CommonAuthenticatorFactory<SmartcardAuthenticator> {

	/**
	 * Argument key from which CertificateFilterTools reads the signer certificate filter.
	 */
	final static public String ARG_SIGNER_IDENTIFIER = "signerIdentifier";

	final static public String ARG_AUTHENTICATION_PROMPT = "authenticationPrompt";

    final static public String ARG_INCLUDECERTIFICATECHAIN = "includeCertificateChain";

	@Override
    public SmartcardAuthenticator createInstance(IArgs args) throws ObjectCreationException {
		// When the arguments give no filter, AllCertificateFilter.UNIQUE is used instead.
		IX509CertificateFilter certFilter = (IX509CertificateFilter) CertificateFilterTools
				.getCertificateFilter(args, ARG_SIGNER_IDENTIFIER);
		InteractiveSmartcardCertificateProvider cp = new InteractiveSmartcardCertificateProvider();
		if (certFilter == null) {
			certFilter = (IX509CertificateFilter) AllCertificateFilter.UNIQUE;
		}
		// "signerSelectionInteractive" wins when present. Otherwise "signerSelectionUI" is used,
		// and if neither is present the value is false; for example, args with only
		// signerSelectionUI=true turn interactive selection on.
		cp.setSelectionInteractive(ArgTools.getBool(args,
				"signerSelectionInteractive", ArgTools
						.getBool(args, "signerSelectionUI",
								false)));
		cp.setSelectionUnique(ArgTools.getBool(args,
				"signerSelectionUnique", false));
        // The filter's non-repudiation flag selects which sign application type the provider opens
        // on the card.
        cp
                .setSecurityApplication(CardApplicationTools
                        .getSignApplicationType(certFilter.isX509NonRepudiation()));
        // Connections must stay open, because the returned authenticator works through the card
        // application and closes the connection itself on dispose.
        cp.setCloseConnections(false);
        Iterator it = cp
                .lookupCertificates(certFilter);
		IX509Certificate certificate = null;
		// Only the first certificate the iterator yields is used; any further matches are ignored.
		if (it.hasNext()) {
			certificate = (IX509Certificate) it.next();
		}
		// With no match, creation fails with an ObjectCreationException wrapping a
		// CertificateNotFoundException.
		if (certificate == null) {
			CertificateNotFoundException ex = new CertificateNotFoundException(
					"no certificate found");
			throw new ObjectCreationException(ex);
		}
        IAuthenticateApplication app = (IAuthenticateApplication) cp
                .getCardApplication(certificate);
        ICardHolderCertificate cardHolderCertificate = cp
                .getCardHolderCertificate(certificate);
        SmartcardAuthenticator authenticate = new SmartcardAuthenticator(app,
                cardHolderCertificate);
        // Defaults to true. Any exception from path building is swallowed, and the authenticator
        // keeps the path its constructor set.
        if (isIncludeCertificateChain(args)) {
            try {
                authenticate.buildCertificatePath();
            } catch (Exception e) {
                // ignore
            }
        }
		authenticate.setPasswordProvider(SecurityEnvironment.get()
				.getPasswordProvider());
		// The prompt is null when the argument is absent.
		authenticate.setAuthenticationPrompt(getAuthenticationPrompt(args));
		return authenticate;
    }

	public String getAuthenticationPrompt(IArgs args) {
		return ArgTools.getString(args, ARG_AUTHENTICATION_PROMPT, null);
	}

    public boolean isIncludeCertificateChain(IArgs args) {
        return ArgTools.getBool(args, ARG_INCLUDECERTIFICATECHAIN, true);
    }
}
