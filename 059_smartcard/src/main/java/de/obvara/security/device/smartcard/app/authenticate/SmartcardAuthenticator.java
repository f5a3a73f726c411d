/*
 * Exposes a smartcard application as an authenticator on top of CommonAuthenticator. The
 * constructor reads the card holder certificate once and seeds the certificate path from the
 * certificates stored on the card. buildCertificatePath can later replace that path with one
 * resolved by validation. Authentication, deauthentication, disposal and signing hand off to the
 * card application after the parent step, and card failures become security application
 * exceptions. The PIN and password provider setters update both the parent and the card
 * application.
 */
package de.obvara.security.device.smartcard.app.authenticate;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.CommonAuthenticator;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.smartcard.device.SmartcardDeviceTools;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.crypto.Secret;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IAuthenticator} implementation based on a {@link CommonDevice} and a
 * {@link IAuthenticateApplication}.
 * 
 */
public class SmartcardAuthenticator extends CommonAuthenticator {

	private final IAuthenticateApplication cardApplication;

	private final ICardHolderCertificate certificate;

	/**
	 * Cached result of getLabel; null until it is first requested.
	 */
	private String label;

	/**
	 * Create a new smartcard based {@link IAuthenticator}
	 * 
	 */
	public SmartcardAuthenticator(CommonDevice device,
			IAuthenticateApplication app) {
		super(device);
		cardApplication = app;
		// The holder certificate is fetched once and then used for the path, the label and
		// getCertificate. The path starts with it, followed by the card's CA certificates in the
		// order sortCertificates returns; a holder with two CAs gives a path of three.
		certificate = app.getCardHolderCertificate();
		List<IX509PublicKeyCertificate> result = new ArrayList<>();
		result.add(certificate);
		List<IX509PublicKeyCertificate> sorted = CertificateTools
				.sortCertificates(certificate.getCACertificates());
		result.addAll(sorted);
		setCertificatePath(result
				.toArray(new IX509PublicKeyCertificate[result.size()]));
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		// Runs only after the parent conversation completes. The prompt is set on the card
		// application before authenticate so the card uses the current text, and a card failure is
		// converted and thrown, which fails the returned conversation.
		return super.basicAuthenticate().thenAccept(ignore -> {
			try {
				getCardApplication().setAuthenticationPrompt(
						getAuthenticationPrompt());
				getCardApplication().authenticate();
			} catch (CardApplicationException e) {
				throw SmartcardDeviceTools
						.createSecurityApplicationException(e);
			}
		});
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		// Parent state is cleared first, then the card application is reset; a reset failure is
		// converted into a security application exception.
		super.basicDeauthenticate();
		if (getCardApplication() != null) {
			try {
				getCardApplication().reset();
			} catch (Exception e) {
				throw SmartcardDeviceTools
						.createSecurityApplicationException(e);
			}
		}
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		if (getCardApplication() != null) {
			try {
				// A CardException while closing the connection is swallowed, so disposal still
				// completes.
				getCardApplication().getCardConnection().close(0);
			} catch (CardException e) {
			}
		}
	}

	protected byte[] basicSign(byte[] data) throws SecurityApplicationException {
		try {
			// The card signs the raw bytes, and any exception is converted through
			// SmartcardDeviceTools.
			byte[] signature = getCardApplication().sign(data);
			checkExpectedResult(signature, data);
			return signature;
		} catch (Exception e) {
			throw SmartcardDeviceTools.createSecurityApplicationException(e);
		}
	}

	/**
	 * Replaces the constructor's path with one resolved by ValidationTools, which searches the
	 * shared additional certificates and the CA certificates stored with the holder certificate.
	 * Without a certificate the path becomes empty.
	 */
	public void buildCertificatePath() {
		if (getCertificate() == null) {
			setCertificatePath(new IX509PublicKeyCertificate[0]);
			return;
		}

		CompositeCertificateProvider certificateProvider = new CompositeCertificateProvider();
		CollectionCertificateProvider smartcardCertsProvider = null;
		IX509Certificate[] chain = null;
		try {
			certificateProvider
					.registerCertificateProvider(AdditionalCertificateProvider
							.get());
			List<IX509Certificate> smartcardCerts = new ArrayList<>(getCertificate()
					.getCACertificates());
			smartcardCertsProvider = new CollectionCertificateProvider(
					smartcardCerts);
			certificateProvider.registerCertificateProvider(smartcardCertsProvider);

			chain = ValidationTools.getCertificatePath(getCertificate(), true,
					certificateProvider);
		} finally {
			// Both providers are unregistered even when getCertificatePath throws.
			certificateProvider
					.unregisterCertificateProvider(AdditionalCertificateProvider
							.get());
			certificateProvider
					.unregisterCertificateProvider(smartcardCertsProvider);
		}
		// If no chain is found, the path falls back to the holder certificate alone.
		if (chain == null || chain.length == 0) {
			setCertificatePath(new IX509PublicKeyCertificate[] { getCertificate() });
		} else {
			IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[chain.length];
			// Copying into the narrower array type needs every chain element to be an
			// IX509PublicKeyCertificate; otherwise arraycopy throws ArrayStoreException.
			System.arraycopy(chain, 0, result, 0, chain.length);
			setCertificatePath(result);
		}
	}

	private void checkExpectedResult(byte[] signature, byte[] bytes)
			throws SecurityApplicationException {
	}

	protected IAuthenticateApplication getCardApplication() {
		return cardApplication;
	}

	@Override
	protected ICardHolderCertificate getCertificate() {
		return certificate;
	}

	/**
	 * A human readable label.
	 * 
	 */
	public String getLabel() {
		// The label is built on first use and cached as '<subject label> @ <terminal name>', so a
		// later change of terminal is not reflected.
		if (label == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(CertificateTools.getSubjectLabel(certificate));
			sb.append(" @ ");
			sb.append(getCardApplication().getCardConnection()
					.getCardTerminal().getName());
			label = sb.toString();
		}
		return label;
	}

	@Override
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		// Valid only when the parent is valid and a card application exists and reports itself
		// valid.
		if (getCardApplication() != null && getCardApplication().isValid()) {
			return true;
		}
		return false;
	}

	@Override
	public void setAuthenticationPin(Secret pin) {
		super.setAuthenticationPin(pin);
		// The PIN goes to the card application as characters; a null Secret passes null.
		getCardApplication().setAuthenticationPin(pin == null ? null : pin.getChars());
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		super.setPasswordProvider(passwordProvider);
		getCardApplication().setPasswordProvider(passwordProvider);
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
