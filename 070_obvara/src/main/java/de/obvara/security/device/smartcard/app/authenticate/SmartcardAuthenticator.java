/*
 * Turns a card authentication application and a card holder certificate into an authenticator.
 * Construction binds the certificate to the application and sets a first certificate path: the
 * holder certificate followed by its sorted CA certificates. Authentication runs the superclass
 * step and then lets the card application authenticate with the current prompt. Signing sends a
 * digest to the card and checks the result against the certificate's public key. PIN and password
 * provider setters reach both the superclass and the card application, and disposing closes the
 * card connection.
 */
package de.obvara.security.device.smartcard.app.authenticate;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.ManipulationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.AuthenticatorException;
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
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link IAuthenticator} based on a card application.
 * <p>
 * Instances of this class provide a generic authentication service, provided
 * over a physical card.
 * <p>
 * Note, that closing the authenticator will also close the card connection.
 * <p>
 * 
 */
public class SmartcardAuthenticator extends CommonAuthenticator {
	/**
	 * Card application that does all PIN handling, signing and reset work; it is assigned once in
	 * the constructor.
	 */
	private final IAuthenticateApplication authenticateApp;

	private final ICardHolderCertificate certificate;

	/**
	 * Display text built by getLabel on its first call and cached after that.
	 */
	private String label;

	/**
	 * Create a {@link SmartcardAuthenticator} from a
	 * {@link IAuthenticateApplication} and a
	 * {@link ICardHolderCertificate}
	 * 
	 * @param authenticateApp
	 *            the application to use
	 * @param certificate
	 *            the assigned certificate to use
	 */
	public SmartcardAuthenticator(
			IAuthenticateApplication authenticateApp,
			ICardHolderCertificate certificate) {
		// Resolves the device for the terminal of the application's card through the shared
		// SmartcardDeviceProvider.PROVIDER, then delegates to the full constructor.
		this(
				SmartcardDeviceProvider.PROVIDER
						.getDevice(authenticateApp.getCard().getCardTerminal()),
				authenticateApp, certificate);
	}

	/**
	 * Create a {@link SmartcardAuthenticator} from a {@link IDevice}, a
	 * {@link IAuthenticateApplication} and a {@link ICardHolderCertificate}
	 * 
	 * @param device
	 *            the device that provides the security application
	 * @param authenticationApplication
	 *            the application to use
	 * @param authenticationCertificate
	 *            the assigned certificate to use
	 */
	public SmartcardAuthenticator(IDevice device,
			IAuthenticateApplication authenticationApplication,
			ICardHolderCertificate authenticationCertificate) {
		super(device);
		authenticateApp = authenticationApplication;
		certificate = authenticationCertificate;
		// The application learns which certificate to use here, before any authenticate or sign
		// call can reach it.
		authenticateApp.setCardHolderCertificate(certificate);

		// The first path is end entity first, then CAs in the order sortCertificates returns them;
		// a holder certificate with two CAs gives a three-element path. toArray into a typed array
		// needs every element to be an IX509PublicKeyCertificate, otherwise it throws
		// ArrayStoreException.
		List pathList = new ArrayList();
		pathList.add(certificate);
		pathList
				.addAll(CertificateTools.sortCertificates(certificate
						.getCACertificates()));
		IX509PublicKeyCertificate[] path = (IX509PublicKeyCertificate[]) pathList
				.toArray(new IX509PublicKeyCertificate[pathList.size()]);
		setCertificatePath(path);
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		// The superclass step runs before any card access; a card failure is rethrown as
		// SecurityApplicationException with the same message.
		super.basicAuthenticate();
		try {
			authenticateApp.getAuthenticationPinInfo();
			// The prompt is read on each call, so a prompt set after construction still applies;
			// the factory sets it last.
			authenticateApp.setAuthenticationPrompt(getAuthenticationPrompt());
			authenticateApp.authenticate();
		} catch (CardApplicationException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void basicDeauthenticate() {
		super.basicDeauthenticate();
		if (authenticateApp != null) {
			// After superclass deauthentication the card application state is reset, while the
			// card connection stays open.
			authenticateApp.reset();
		}
	}

	protected void basicDispose() {
		if (authenticateApp != null) {
			// Closes the card connection, after which the card application cannot reach the card.
			authenticateApp.getCardConnection().close(1);
		}
	}

	protected byte[] basicSign(final byte[] digest) throws AuthenticatorException {
		try {
			// The card's result is returned only after it verifies against the digest. A mismatch
			// raises an AuthenticatorException wrapping ManipulationException, which the first
			// catch passes on unchanged; any other failure is wrapped with its message.
			byte[] signedDigest = authenticateApp.sign(digest);
			checkExpectedResult(signedDigest, digest);
			return signedDigest;
		} catch (AuthenticatorException e) {
			throw e;
		} catch (Exception e) {
			throw new AuthenticatorException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * This will build the certificate path according to the default settings.
	 * 
	 */
	public void buildCertificatePath() {
		// Without a certificate the path becomes empty and no lookup happens.
		if (getCertificate() == null) {
			setCertificatePath(new IX509PublicKeyCertificate[0]);
			return;
		}
		IX509Certificate[] path;
		// Path lookup draws on the globally registered additional certificates plus a collection
		// of the card's own CA certificates. The finally block unregisters both from this local
		// composite whether or not path building throws.
		CompositeCertificateProvider certificateProvider = new CompositeCertificateProvider();
		CollectionCertificateProvider cachedCp = null;
		try {
			certificateProvider
					.registerCertificateProvider(AdditionalCertificateProvider
							.get());
			ArrayList cl = new ArrayList(getCertificate().getCACertificates());
			cachedCp = new CollectionCertificateProvider(cl);
			certificateProvider.registerCertificateProvider(cachedCp);
			path = ValidationTools.getCertificatePath(getCertificate(), true,
					certificateProvider);
		} finally {
			certificateProvider
					.unregisterCertificateProvider(AdditionalCertificateProvider
							.get());
			certificateProvider.unregisterCertificateProvider(cachedCp);
		}
		if (path == null || path.length == 0) {
			// no valid path found, use the certificate alone
			setCertificatePath(new IX509PublicKeyCertificate[] {getCertificate()});
		} else {
			// path is typed as IX509Certificate[], so it is copied into the array type
			// setCertificatePath takes; System.arraycopy throws ArrayStoreException if any element
			// is not an IX509PublicKeyCertificate.
			IX509PublicKeyCertificate[] position = new IX509PublicKeyCertificate[path.length];
			System.arraycopy(path, 0, position, 0, path.length);
			setCertificatePath(position);
		}
	}

	private void checkExpectedResult(byte[] signature, byte[] digest)
			throws AuthenticatorException {
		// Verifies with the holder certificate's public key, so only a signature made by the
		// matching private key passes.
		if (!PpkTools.validate(
				getCertificate().getPublicKey(),
				signature, digest)) {
			throw new AuthenticatorException(new ManipulationException());
		}
	}

	@Override
	protected ICardHolderCertificate getCertificate() {
		return certificate;
	}

	public String getLabel() {
		// Built once as "<subject label> @ <terminal name>" and cached; later changes to the
		// connection's terminal do not show.
		if (label == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(CertificateTools.getSubjectLabel(certificate));
			sb.append(" @ ");
			sb.append(authenticateApp.getCardConnection().getCardTerminal()
					.getName());
			label = sb.toString();
		}
		return label;
	}

	/**
	 * @see de.obvara.security.smartcard.app.common.IAuthenticateApplication#getAuthenticationPinInfo()
	 */
	public IPinInfo getPinInfo() {
		return authenticateApp.getAuthenticationPinInfo();
	}

	@Override
	public boolean isValid() {
		// Valid only when both the superclass state and the card application report valid.
		if (!super.isValid()) {
			return false;
		}
		if (authenticateApp != null) {
			if (authenticateApp.isValid()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see de.obvara.security.app.authentication.CommonAuthenticator#setAuthenticationPin(char[])
	 */
	@Override
	public void setAuthenticationPin(char[] authenticationPin) {
		// The PIN goes to both the superclass and the card application, which uses it for its own
		// PIN verification.
		super.setAuthenticationPin(authenticationPin);
		authenticateApp.setAuthenticationPin(authenticationPin);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		super.setPasswordProvider(passwordProvider);
		authenticateApp.setPasswordProvider(passwordProvider);
	}

	@Override
	public String toString() {
		// Uses the cached label, so the first call reads the certificate subject and the terminal
		// name.
		return getLabel();
	}

}
