/*
 * Authenticates and signs with a certificate held in a smartcard application, adapting the card
 * application's calls to the common authenticator lifecycle. Construction ties the cardholder
 * certificate to the card application and seeds a certificate path of that certificate plus its
 * sorted CA certificates; buildCertificatePath can later replace that path with one found by
 * validation. Authentication, signing, deauthentication and disposal delegate to the card
 * application or its connection and translate card exceptions into the application's own exception
 * types. Each signature is checked against the certificate's public key before it is returned, and
 * PIN and password-provider settings go to both the base class and the card application.
 */
package de.obvara.security.device.smartcard.app.authenticate;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.ManipulationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.smartcard.device.SmartcardDeviceProvider;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.util.ArrayList;
import java.util.List;

public class SmartcardAuthenticator extends CommonAuthenticator {

	private final IAuthenticateApplication cardApplication;
	private final ICardHolderCertificate certificate;
	private String label;

	public SmartcardAuthenticator(IAuthenticateApplication cardApplication,
			ICardHolderCertificate certificate) {
		// Resolves the device from the smartcard device provider using the terminal the card sits
		// in, so the caller only needs the card application and certificate.
		this(SmartcardDeviceProvider.PROVIDER.getDevice(cardApplication
				.getCard().getCardTerminal()), cardApplication, certificate);
	}

	public SmartcardAuthenticator(IDevice device,
			IAuthenticateApplication cardApplication,
			ICardHolderCertificate certificate) {
		super(device);
		this.cardApplication = cardApplication;
		this.certificate = certificate;
		// Hands the certificate to the card application before anything else, so the card
		// application knows which cardholder certificate this authenticator works with.
		getCardApplication().setCardHolderCertificate(certificate);

		// Initial path is the cardholder certificate first, then its CA certificates in the order
		// sortCertificates returns; for example one cardholder certificate and two CAs give a
		// three-element path.
		List certificates = new ArrayList();
		certificates.add(this.certificate);
		certificates.addAll(CertificateTools.sortCertificates(this.certificate
				.getCACertificates()));
		setCertificatePath((IX509PublicKeyCertificate[]) certificates
				.toArray(new IX509PublicKeyCertificate[certificates.size()]));
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		// Base-class steps run first, and the prompt is set on the card application before
		// authenticate so the card call sees the current prompt.
		super.basicAuthenticate();
		// Card cancel, failure and timeout map to their application counterparts; any other
		// CardApplicationException becomes a generic SecurityApplicationException.
		try {
			getCardApplication().setAuthenticationPrompt(
					getAuthenticationPrompt());
			getCardApplication().authenticate();
		} catch (CardAuthenticationCanceledException e) {
			throw new AuthenticationCanceled(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationFailedException e) {
			throw new AuthenticationFailed(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationTimeout e) {
			throw new AuthenticationTimeout(e.getLocalizedMessage(), e);
		} catch (CardApplicationException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// The reset runs only when a card application exists; its failure is wrapped so callers
		// see the application exception type.
		if (getCardApplication() != null) {
			try {
				getCardApplication().reset();
			} catch (CardApplicationException e) {
				throw new SecurityApplicationException(e);
			}
		}
	}

	protected void basicDispose() {
		if (getCardApplication() != null) {
			try {
				// Closes the card connection with argument 1; a CardException while closing is
				// ignored, so disposal does not throw it.
				getCardApplication().getCardConnection().close(1);
			} catch (CardException e) {
				// ignore this, we are closing ...
			}
		}
	}

	protected byte[] basicSign(byte[] digest)
			throws SecurityApplicationException {
		// Exceptions already of SecurityApplicationException type are rethrown unchanged instead
		// of being rewrapped by the final catch-all; card cancel, failure and timeout are mapped
		// as in basicAuthenticate, and anything else is wrapped.
		try {
			// The card produces the signature, which is verified against the certificate before
			// being returned, so a result the public key does not confirm is not handed out.
			byte[] signature = getCardApplication().sign(digest);
			checkExpectedResult(signature, digest);
			return signature;
		} catch (SecurityApplicationException e) {
			throw e;
		} catch (CardAuthenticationCanceledException e) {
			throw new AuthenticationCanceled(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationFailedException e) {
			throw new AuthenticationFailed(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationTimeout e) {
			throw new AuthenticationTimeout(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Build the certificate path for this certificate.
	 */
	public void buildCertificatePath() {
		// Without a certificate the path becomes an empty array rather than null.
		if (getCertificate() == null) {
			setCertificatePath(new IX509PublicKeyCertificate[0]);
			return;
		}
		// The path search sees two sources: the shared additional certificate provider and a
		// collection over the certificate's CA certificates; both are unregistered in finally even
		// if the search throws.
		CompositeCertificateProvider cp = new CompositeCertificateProvider();
		CollectionCertificateProvider ccp = null;
		IX509Certificate[] certPath;
		try {
			cp.registerCertificateProvider(AdditionalCertificateProvider.get());
			ArrayList certificates = new ArrayList(getCertificate()
					.getCACertificates());
			ccp = new CollectionCertificateProvider(certificates);
			cp.registerCertificateProvider(ccp);
			certPath = ValidationTools.getCertificatePath(
					getCertificate(), true, cp);
		} finally {
			cp.unregisterCertificateProvider(AdditionalCertificateProvider
					.get());
			cp.unregisterCertificateProvider(ccp);
		}
		// A found path is copied into an array of the public-key certificate type; a null or empty
		// result falls back to a one-element path holding only the certificate itself.
		if (certPath != null && certPath.length != 0) {
			IX509PublicKeyCertificate[] temp = new IX509PublicKeyCertificate[certPath.length];
			System.arraycopy(certPath, 0, temp, 0, certPath.length);
			setCertificatePath(temp);
		} else {
			setCertificatePath(new IX509PublicKeyCertificate[] { getCertificate() });
		}
	}

	private void checkExpectedResult(byte[] signature, byte[] digest)
			throws SecurityApplicationException {
		// Verifies the card's signature over the digest with the certificate's public key; a
		// mismatch raises ManipulationException.
		if (!PpkTools.validate(getCertificate().getPublicKey(), signature,
				digest)) {
			throw new ManipulationException();
		}
	}

	protected IAuthenticateApplication getCardApplication() {
		return cardApplication;
	}

	@Override
	protected ICardHolderCertificate getCertificate() {
		return certificate;
	}

	public String getLabel() {
		// Built once and cached in the form "<subject label> @ <terminal name>"; later changes to
		// the terminal name are not reflected.
		if (label == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(CertificateTools.getSubjectLabel(certificate));
			sb.append(" @ ");
			sb.append(getCardApplication().getCardConnection().getCardTerminal()
					.getName());
			label = sb.toString();
		}
		return label;
	}

	public IPinInfo getPinInfo() {
		return getCardApplication().getAuthenticationPinInfo();
	}

	@Override
	public boolean isValid() {
		// Valid only if the base class and a present card application both report valid.
		if (!super.isValid()) {
			return false;
		}
		if (getCardApplication() == null || !getCardApplication().isValid()) {
			return false;
		}
		return true;
	}

	@Override
	public void setAuthenticationPin(char[] pin) {
		// The PIN is set both in the base class and on the card application, which performs the
		// actual card authentication.
		super.setAuthenticationPin(pin);
		getCardApplication().setAuthenticationPin(pin);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		// The password provider is forwarded to the card application as well, matching how the PIN
		// is handled.
		super.setPasswordProvider(passwordProvider);
		getCardApplication().setPasswordProvider(passwordProvider);
	}

	@Override
	public String toString() {
		// Uses the cached label, so the first call reaches the card connection to read the
		// terminal name.
		return getLabel();
	}

}
