/*
 * Signs digests with a smartcard signing application and reports each outcome as a conversation.
 * Construction binds the holder certificate to the card application and sets an initial
 * certificate path of the holder certificate followed by its sorted CA certificates, and
 * buildCertificatePath can later replace that path with one found by validation. Authentication
 * first awaits the base authentication, then hands the prompt to the card and authenticates there.
 * Signing sends the encoded digest to the card and verifies the returned signature against the
 * certificate's public key before accepting it. Deauthentication resets the card application and
 * disposal closes its connection.
 */
package de.obvara.security.device.smartcard.app.signing;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.ManipulationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSingleSigner;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.crypto.Secret;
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
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.authenticate.IPasswordProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A signer based on a smartcard device.
 * 
 */
public class SmartcardSigner extends CommonSingleSigner {

	/**
	 * The card application to perform the actual sign operation on.
	 */
	private final ISignApplication cardApplication;

	/**
	 * The certificate to use for validating the operation.
	 */
	private final ICardHolderCertificate certificate;

	/**
	 * The label to be presented to the user
	 */
	private String label;

	public SmartcardSigner(CommonDevice device, ISignApplication cardApplication,
			ICardHolderCertificate certificate) {
		super(device);
		this.cardApplication = cardApplication;
		this.certificate = certificate;
		// The card application gets the holder certificate before anything else, so later
		// authenticate and sign calls on it use this certificate.
		getCardApplication().setCardHolderCertificate(certificate);
		List<IX509PublicKeyCertificate> chain = new ArrayList<IX509PublicKeyCertificate>();
		chain.add(this.certificate);
		// Example: a holder certificate carrying two CA certificates yields a three-entry path,
		// the holder certificate first, then the CA certificates in the order sortCertificates
		// returns.
		chain.addAll(CertificateTools.sortCertificates(this.certificate.getCACertificates()));
		setCertificatePath(chain.toArray(new IX509PublicKeyCertificate[chain.size()]));
	}

	public SmartcardSigner(ISignApplication cardApplication,
			ICardHolderCertificate certificate) {
		// The device is looked up from the terminal of the card that the application belongs to.
		this(SmartcardDeviceProvider.PROVIDER.getDevice(cardApplication.getCard()
				.getCardTerminal()), cardApplication, certificate);
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		try {
			// Waits for the base class's authentication to finish before the prompt is handed to
			// the card and the card itself is authenticated.
			awaitAuthentication(super.basicAuthenticate());
			getCardApplication().setAuthenticationPrompt(getAuthenticationPrompt());
			getCardApplication().authenticate();
		} catch (SecurityApplicationException e) {
			// Each card-side outcome becomes a failed conversation holding the matching canceled,
			// failed or timeout exception, so callers receive security application failures rather
			// than card exceptions.
			return Conversation.failed(e);
		} catch (CardAuthenticationCanceledException e) {
			return Conversation.failed(new AuthenticationCanceled(e.getLocalizedMessage(), e));
		} catch (CardAuthenticationFailedException e) {
			return Conversation.failed(new AuthenticationFailed(e.getLocalizedMessage(), e));
		} catch (CardAuthenticationTimeout e) {
			return Conversation.failed(new AuthenticationTimeout(e.getLocalizedMessage(), e));
		} catch (CardApplicationException e) {
			return Conversation.failed(new SecurityApplicationException(e.getLocalizedMessage(), e));
		}
		// Authentication runs synchronously here, so the returned conversation is already
		// complete.
		return Conversation.completed(null);
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		// Base deauthentication runs first; a failure while resetting the card application is then
		// rethrown as SecurityApplicationException.
		super.basicDeauthenticate();
		if (getCardApplication() != null) {
			try {
				getCardApplication().reset();
			} catch (CardApplicationException e) {
				throw new SecurityApplicationException(e);
			}
		}
	}

	@Override
	protected void basicDispose() {
		if (getCardApplication() != null) {
			try {
				// A CardException while closing is swallowed, so disposal does not fail because of
				// it.
				getCardApplication().getCardConnection().close(0);
			} catch (CardException e) {
				// ignore
			}
		}
	}

	@Override
	protected IConversation<ISignatureData> basicSignSingle(IToBeSignedData data) {
		try {
			// Only the encoded digest is sent to the card, not the full data.
			byte[] bytes = data.getEncodedDigest();
			byte[] result = getCardApplication().sign(bytes);
			// The card's signature is checked before it is accepted; a mismatch raises
			// ManipulationException and so returns a failed conversation.
			checkExpectedResult(result, bytes);
			return Conversation.completed(SignatureData.create(result));
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		} catch (CardAuthenticationCanceledException e) {
			return Conversation.failed(new AuthenticationCanceled(e.getLocalizedMessage(), e));
		} catch (CardAuthenticationFailedException e) {
			return Conversation.failed(new AuthenticationFailed(e.getLocalizedMessage(), e));
		} catch (CardAuthenticationTimeout e) {
			return Conversation.failed(new AuthenticationTimeout(e.getLocalizedMessage(), e));
		} catch (Exception e) {
			return Conversation.failed(new SecurityApplicationException(e.getLocalizedMessage(), e));
		}
	}

	public void buildCertificatePath() {
		// Without a holder certificate the path is emptied.
		if (getCertificate() == null) {
			setCertificatePath(new IX509PublicKeyCertificate[0]);
			return;
		}
		CompositeCertificateProvider provider = new CompositeCertificateProvider();
		CollectionCertificateProvider smartcardProvider = null;
		IX509Certificate[] path;
		// A temporary composite provider combines the additionally registered certificates with
		// the CA certificates stored with the card certificate, and validation then searches it
		// for the holder certificate's path.
		try {
			provider.registerCertificateProvider(AdditionalCertificateProvider
					.get());
			java.util.List<IX509Certificate> cACertificates = new ArrayList<IX509Certificate>(
					getCertificate().getCACertificates());
			smartcardProvider = new CollectionCertificateProvider(
					cACertificates);
			provider.registerCertificateProvider(smartcardProvider);
			path = ValidationTools.getCertificatePath(getCertificate(), true,
					provider);
		} finally {
			// Both providers are unregistered in finally, even when path building throws.
			provider.unregisterCertificateProvider(AdditionalCertificateProvider
					.get());
			provider.unregisterCertificateProvider(smartcardProvider);
		}
		// If validation finds no path, the holder certificate alone is used; otherwise the found
		// path is copied into the array type that setCertificatePath takes.
		if (path == null || path.length == 0) {
			setCertificatePath(new IX509PublicKeyCertificate[] { getCertificate() });
		} else {
			IX509PublicKeyCertificate[] pkc = new IX509PublicKeyCertificate[path.length];
			System.arraycopy(path, 0, pkc, 0, path.length);
			setCertificatePath(pkc);
		}
	}

	private void checkExpectedResult(byte[] result, byte[] bytes)
			throws SecurityApplicationException {
		// Verifies the signature with the certificate's public key and the signer's algorithm
		// parameters against the same digest bytes that were sent to the card.
		if (!PpkTools.validate(result, getCertificate().getPublicKey(), getAlgorithmParameterSpec(), bytes)) {
			throw new ManipulationException();
		}
	}

	public int getApproximatedContainerSize() {
		return 16384;
	}

	/**
	 * @return Returns the cardApplication.
	 */
	protected ISignApplication getCardApplication() {
		return cardApplication;
	}

	@Override
	public ICardHolderCertificate getCertificate() {
		return certificate;
	}

	public String getEncryptionAlgorithmName() {
		return getCardApplication().getEncryptionAlgorithmName();
	}

	public String getLabel() {
		// The label is built once and cached. Example: subject label "Name", serial 1234 and
		// terminal "Reader" give "Name / 1234 @ Reader".
		if (label == null) {
			StringBuilder buffer = new StringBuilder();
			buffer.append(CertificateTools.getSubjectLabel(certificate));
			buffer.append(" / ");
			buffer.append(certificate.getSerialNumber());
			buffer.append(" @ ");
			buffer.append(getCardApplication().getCardConnection()
					.getCardTerminal().getName());
			label = buffer.toString();
		}
		return label;
	}

	public IPinInfo getPinInfo() {
		return getCardApplication().getAuthenticationPinInfo();
	}

	public String getPreferredHashAlgorithmName() {
		return SmartcardEnvironment.get().getSignatureHashAlgorithm();
	}

	/**
	 * A negative value: unlimited number of signature requests to be answered.
	 * 
	 */
	@Override
	public int getRestrictionCount() {
		// A negative value means unlimited, so if either limit is negative the other is returned,
		// otherwise the smaller one. Example: base -1 and card 5 give 5, base 3 and card 5 give 3,
		// and both -1 give -1.
		int jc = super.getRestrictionCount();
		int cc = getCardApplication().getRestrictionCount();
		if (jc < 0) {
			return cc;
		}
		if (cc < 0) {
			return jc;
		}
		return Math.min(jc, cc);
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return getCardApplication().getSupportedHashAlgorithmNames();
	}

	/*
	 * SmartcardSigner are always basic signers.
	 */
	public boolean isBasic() {
		return true;
	}

	@Override
	public boolean isValid() {
		// Valid only when the base signer is valid and the card application exists and reports
		// itself valid.
		if (!super.isValid()) {
			return false;
		}
		if (getCardApplication() != null) {
			if (getCardApplication().isValid()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		super.setAuthenticationPin(authenticationPin);
		// The PIN reaches the card application as a char array, and a null secret passes null
		// through.
		getCardApplication().setAuthenticationPin(authenticationPin == null ? null : authenticationPin.getChars());
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		super.setPasswordProvider(passwordProvider);
		// Stored on the base class and also forwarded to the card application, keeping both in
		// step.
		getCardApplication().setPasswordProvider(passwordProvider);
	}

	@Override
	public String toString() {
		// Because toString returns the cached label, the first call builds it and so needs the
		// card connection's terminal.
		return getLabel();
	}

}
