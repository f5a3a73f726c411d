/*
 * Signs data with a private key held on a smartcard through a sign application, and checks each
 * signature against the card-holder certificate's public key before returning it. The constructor
 * binds the card-holder certificate to the application. It also seeds the certificate path with
 * that certificate, followed by its CA certificates in sorted order. buildCertificatePath can
 * later replace that path with one resolved through validation. PIN and password-provider settings
 * are forwarded to the sign application after the base class has stored them, and disposal closes
 * the application's card connection.
 */
package de.obvara.security.device.smartcard.app.signing;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.ManipulationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.app.signature.SignerException;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.smartcard.device.SmartcardDeviceProvider;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SmartcardSigner extends CommonSigner {

	private final ISignApplication signatureApp;

	private final ICardHolderCertificate certificate;

	private String label;

	public SmartcardSigner(IDevice device, ISignApplication securityApp,
			ICardHolderCertificate cardHolderCertificate) {
		super(device);
		signatureApp = securityApp;
		certificate = cardHolderCertificate;
		// The application is told which certificate to sign for before any sign call can happen,
		// so the key used always belongs to this signer's certificate.
		signatureApp.setCardHolderCertificate(cardHolderCertificate);

		// add the CA cert's to the path
		List<IX509PublicKeyCertificate> certPath = new ArrayList<IX509PublicKeyCertificate>();
		// The initial path is the card-holder certificate first, then its CA certificates in the
		// order CertificateTools.sortCertificates returns them; buildCertificatePath may overwrite
		// this later.
		certPath.add(certificate);
		List caCertificates = CertificateTools
				.sortCertificates(certificate.getCACertificates());
		certPath.addAll(caCertificates);
		setCertificatePath(certPath
				.toArray(new IX509PublicKeyCertificate[certPath.size()]));
	}

	public SmartcardSigner(ISignApplication application,
			ICardHolderCertificate cardHolderCertificate) {
		// Resolves the device from the terminal that holds the application's card, so callers need
		// only the application and the certificate.
		this(SmartcardDeviceProvider.PROVIDER.getDevice(application.getCard()
				.getCardTerminal()), application, cardHolderCertificate);
	}

	/**
	 * Perform the basic authentication operation.
	 */
	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		try {
			signatureApp.getAuthenticationPinInfo();
			signatureApp.setAuthenticationPrompt(getAuthenticationPrompt());
			signatureApp.authenticate();
		} catch (CardApplicationException e) {
			// Card-level failures are rewrapped so callers only have to handle
			// SecurityApplicationException; the localized message and the cause are kept.
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void basicDeauthenticate() {
		super.basicDeauthenticate();
		// The field is final, but it is null if the constructor received null; the check keeps
		// deauthentication from failing in that case.
		if (signatureApp != null) {
			signatureApp.reset();
		}
	}

	protected void basicDispose() {
		if (signatureApp != null) {
			// Only the sign application's card connection is closed here; the base class is not
			// called.
			signatureApp.getCardConnection().close(0);
		}
	}

	/**
	 * Basic low level implementation of the sign operation.
	 * 
	 * @param data
	 *            The pre formated data input
	 * 
	 * @return The signature result
	 */
	protected byte[] basicSign(byte[] data) throws SignerException {
		try {
			// The card signs the pre-formatted input, and the result is then verified with the
			// certificate's public key over the same bytes. A mismatch raises a SignerException
			// wrapping a ManipulationException instead of returning the bad signature.
			byte[] signature = signatureApp.sign(data);
			checkExpectedResult(signature, data);
			return signature;
		} catch (SignerException e) {
			// A SignerException from the verification step is rethrown unchanged so it is not
			// wrapped a second time; any other exception becomes a SignerException.
			throw e;
		} catch (Exception e) {
			throw new SignerException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Build the complete cert chain.
	 * 
	 */
	public void buildCertificatePath() {
		// With no certificate, the path is set to an empty array rather than left at the value
		// from the constructor.
		if (getCertificate() == null) {
			setCertificatePath(new IX509PublicKeyCertificate[0]);
			return;
		}
		CompositeCertificateProvider certificateProvider = new CompositeCertificateProvider();
		CollectionCertificateProvider caCertProvider = null;
		IX509Certificate[] certificatePath = null;
		try {
			// The composite searches two sources: the shared AdditionalCertificateProvider
			// instance and a provider built over the card certificate's own CA certificates.
			certificateProvider.registerCertificateProvider(AdditionalCertificateProvider
					.get());

			List<IX509Certificate> caCerts = new ArrayList<IX509Certificate>(
					getCertificate().getCACertificates());
			caCertProvider = new CollectionCertificateProvider(caCerts);
			certificateProvider.registerCertificateProvider(caCertProvider);

			certificatePath = ValidationTools.getCertificatePath(
					getCertificate(), true, certificateProvider);
		} finally {
			// Both providers are unregistered even if path resolution throws. caCertProvider can
			// still be null here if building the CA list failed before it was assigned.
			certificateProvider
					.unregisterCertificateProvider(AdditionalCertificateProvider
							.get());
			certificateProvider.unregisterCertificateProvider(caCertProvider);
		}

		// If validation yields no path, the path shrinks to just the card-holder certificate,
		// which drops the CA certificates the constructor had added.
		if ((certificatePath == null) || (certificatePath.length == 0)) {
			setCertificatePath(new IX509PublicKeyCertificate[] { getCertificate() });
			return;
		}

		// ValidationTools returns IX509Certificate elements, so they are copied into a typed
		// array. System.arraycopy throws ArrayStoreException if any element is not an
		// IX509PublicKeyCertificate.
		IX509PublicKeyCertificate[] pubCerts = new IX509PublicKeyCertificate[certificatePath.length];
		System.arraycopy(certificatePath, 0, pubCerts, 0, certificatePath.length);
		setCertificatePath(pubCerts);
	}

	private void checkExpectedResult(byte[] signature, byte[] encoded)
			throws SignerException {
		if (!PpkTools.validate(getCertificate().getPublicKey(), signature,
				encoded))
			throw new SignerException(new ManipulationException());
	}

	public int getApproximatedContainerSize() {
		// A fixed estimate of 16384 that depends on neither the data nor the certificate.
		return 16384;
	}

	@Override
	protected ICardHolderCertificate getCertificate() {
		return certificate;
	}

	public String getEncryptionAlgorithmName() {
		return signatureApp.getEncryptionAlgorithmName();
	}

	public String getLabel() {
		// Built once and cached, in the form "<subject label> @ <terminal name>". A later change
		// of the terminal name is not reflected.
		if (label == null) {
			StringBuilder b = new StringBuilder();
			b.append(CertificateTools.getSubjectLabel(certificate));
			b.append(" @ ");
			b.append(signatureApp.getCardConnection().getCardTerminal()
					.getName());
			label = b.toString();
		}
		return label;
	}

	public IPinInfo getPinInfo() {
		return signatureApp.getAuthenticationPinInfo();
	}

	public String getPreferredHashAlgorithmName() {
		// The preferred hash comes from the global smartcard environment, not from the card
		// application, so it can differ from getSupportedHashAlgorithmNames.
		return SmartcardEnvironment.get().getSignatureHashAlgorithm();
	}

	public int getRestrictionCount() {
		return signatureApp.getRestrictionCount();
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return signatureApp.getSupportedHashAlgorithmNames();
	}

	public boolean isBasic() {
		return true;
	}

	@Override
	public boolean isValid() {
		if (!super.isValid())
			return false;
		// The signer is valid only when the base class is valid and the sign application exists
		// and itself reports valid.
		if ((signatureApp != null) && signatureApp.isValid()) {
			return true;
		}
		return false;
	}

	@Override
	public void setAuthenticationPin(char[] pin) {
		// The PIN is kept both in the base class and in the card application, which uses it when
		// authenticating.
		super.setAuthenticationPin(pin);
		signatureApp.setAuthenticationPin(pin);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		super.setPasswordProvider(passwordProvider);
		signatureApp.setPasswordProvider(passwordProvider);
	}

	@Override
	public String toString() {
		return getLabel();
	}

}
