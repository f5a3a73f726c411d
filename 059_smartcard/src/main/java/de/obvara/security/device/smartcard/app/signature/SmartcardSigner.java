/*
 * Exposes a smartcard signing application as a single signer on top of CommonSingleSigner. The
 * constructor seeds the certificate path from the card, and buildCertificatePath can replace it
 * with a validated path. Authentication may first ask the user for a PIN through a password
 * dialog, then passes the PIN and prompt to the card application and authenticates. Each signature
 * is made on the card over the encoded digest and checked against the holder certificate's public
 * key before it is returned. The PIN, card access number, hash algorithm and password provider are
 * passed to the card application, and the restriction count combines the signer's and the card's
 * limits.
 */
package de.obvara.security.device.smartcard.app.signature;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.ManipulationException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSingleSigner;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.device.smartcard.device.SmartcardDeviceTools;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.activity.IActivityView;
import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IConversationSupport;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessage;

import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An ISigner implementation based on a {@link SmartcardDevice} and a
 * {@link ISignApplication}.
 * 
 */
public class SmartcardSigner extends CommonSingleSigner {
	private static final Logger Log = LoggerFactory
			.getLogger(SmartcardSigner.class);

	final private ISignApplication cardApplication;

	final private ICardHolderCertificate certificate;

	/**
	 * Cached result of getLabel; null until it is first requested.
	 */
	private String label;

	/**
	 * Create a new smartcard based {@link ISigner}
	 * 
	 */
	public SmartcardSigner(SmartcardDevice device,
			ISignApplication app) {
		super(device);
		this.cardApplication = app;
		this.certificate = app.getCardHolderCertificate();
		List<IX509PublicKeyCertificate> result = new ArrayList<>();
		// The initial path is the holder certificate first, then the card's CA certificates in the
		// order sortCertificates gives.
		result.add(certificate);
		List<IX509PublicKeyCertificate> sorted = CertificateTools
				.sortCertificates(certificate.getCACertificates());
		result.addAll(sorted);
		setCertificatePath(result
				.toArray(new IX509PublicKeyCertificate[result.size()]));
	}

	@Override
	protected IConversation<Void> basicAuthenticate() {
		// The first stage yields the PIN to use: the dialog's result when isRequestPin says to
		// ask, otherwise a completed conversation holding the stored PIN, which may be empty.
		return super.basicAuthenticate().thenCompose(ignore -> {
			if (isRequestPin()) {
				try {
					RequestPassword<?> requester = RequestPassword.create(null,
							getAuthenticationTitle(),
							getAuthenticationPromptExpanded());
					IActivityView view = requester.enter();
					// The view is cast to IConversationSupport so the dialog's conversation
					// delivers the entered Secret to the next stage; a view of another type throws
					// here and ends up in the catch.
					return (IConversation<Secret>) ((IConversationSupport) view).getConversation();
				} catch (Exception e) {
					// fall back to the pin already set
					Log.debug("could not request password", e);
				}
			}
			return Conversation.<Secret>completed(getAuthenticationPin());
		}).thenAccept(secret -> {
			try {
				// if pin is requested only force our card app to use it
				if (!CryptoTools.isEmpty(secret)) {
					getCardApplication().setAuthenticationPin(secret.getChars());
				}
				getCardApplication().setAuthenticationPrompt(getAuthenticationPrompt());
				getCardApplication().authenticate();
			} catch (CardApplicationException e) {
				throw SmartcardDeviceTools.createSecurityApplicationException(e);
			}
		});
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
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
		// Reset and close are tried separately, so the connection is still closed when reset
		// fails.
		super.basicDispose();
		if (getCardApplication() != null) {
			try {
				getCardApplication().reset();
			} catch (CardApplicationException e) {
				// ignore
			}
			try {
				getCardApplication().getCardConnection().close(0);
			} catch (CardException e) {
				// ignore
			}
		}
	}

	protected void basicSignCheckAccess() {
	}

	protected IConversation<ISignatureData> basicSignSingle(IToBeSignedData data) {
		try {
			// The card signs the encoded digest, not the original data, and the same bytes are
			// passed to the check.
			byte[] signature = getCardApplication().sign(
					data.getEncodedDigest());
			checkExpectedResult(signature, data.getEncodedDigest());
			// Any failure, including a ManipulationException from the check, becomes a failed
			// conversation rather than a thrown exception.
			return Conversation.completed(SignatureData.create(signature));
		} catch (Exception e) {
			return Conversation
					.failed(SmartcardDeviceTools.createSecurityApplicationException(e));
		}
	}

	/**
	 * Resolves the path through ValidationTools using the shared additional certificates plus the
	 * card's CA certificates. Without a certificate the path is empty, and when nothing resolves
	 * it is the holder certificate alone.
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
			// Both providers are unregistered whether or not path resolution throws.
			certificateProvider
					.unregisterCertificateProvider(AdditionalCertificateProvider
							.get());
			certificateProvider
					.unregisterCertificateProvider(smartcardCertsProvider);
		}
		if (chain == null || chain.length == 0) {
			setCertificatePath(new IX509PublicKeyCertificate[] { getCertificate() });
		} else {
			IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[chain.length];
			// Every chain element must be an IX509PublicKeyCertificate, or arraycopy throws
			// ArrayStoreException.
			System.arraycopy(chain, 0, result, 0, chain.length);
			setCertificatePath(result);
		}
	}

	private void checkExpectedResult(byte[] signature, byte[] bytes)
			throws SecurityApplicationException {
		// Checks the card's signature with the holder certificate's public key and the card
		// application's algorithm parameters; a signature that does not match is rejected with
		// ManipulationException.
		if (!PpkTools.validate(signature, getCertificate().getPublicKey(),
				getAlgorithmParameterSpec(), bytes)) {
			throw new ManipulationException();
		}
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return getDevice().createPrincipal(certificate);
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return getCardApplication().getAlgorithmParameterSpec();
	}

	protected String getAuthenticationPromptExpanded() {
		return getCardApplication().getAuthenticationPromptExpanded();
	}

	public ISignApplication getCardApplication() {
		return cardApplication;
	}

	@Override
	public ICardHolderCertificate getCertificate() {
		return certificate;
	}

	@Override
	public SmartcardDevice getDevice() {
		return (SmartcardDevice) super.getDevice();
	}

	public String getEncryptionAlgorithmName() {
		return getCardApplication().getEncryptionAlgorithmName();
	}

	/**
	 * A human readable label.
	 * 
	 */
	public String getLabel() {
		// Built once and cached as '<subject label> / <serial number> @ <terminal name>'.
		if (label == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(CertificateTools.getSubjectLabel(certificate));
			sb.append(" / ");
			sb.append(certificate.getSerialNumber());
			sb.append(" @ ");
			sb.append(getCardApplication().getCardConnection()
					.getCardTerminal().getName());
			label = sb.toString();
		}
		return label;
	}

	public String getPreferredHashAlgorithmName() {
		// Taken from the global SmartcardEnvironment, not from the card application.
		return SmartcardEnvironment.get().getSignatureHashAlgorithm();
	}

	@Override
	public int getRestrictionCount() {
		int restriction = super.getRestrictionCount();
		int cardRestriction = getCardApplication().getRestrictionCount();
		// A negative count means no limit, so the other side's value wins, and when both are set
		// the smaller one applies. For example, parent -1 and card 3 give 3, parent 5 and card 2
		// give 2, and two negatives give the card's value.
		if (restriction < 0) {
			return cardRestriction;
		}
		if (cardRestriction < 0) {
			return restriction;
		}
		return Math.min(restriction, cardRestriction);
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return getCardApplication().getSupportedHashAlgorithmNames();
	}

	public boolean isBasic() {
		return true;
	}

	public boolean isCardAccessNumberRequired() {
		return getCardApplication().isCardAccessNumberRequired();
	}

	protected boolean isRequestPin() {
		// A PIN is requested only when none is stored and the card application reports neither
		// isSupportedSPE nor isEnforceSPE.
		if (!CryptoTools.isEmpty(getAuthenticationPin())) {
			return false;
		}
		if (getCardApplication().isSupportedSPE()) {
			return false;
		}
		if (getCardApplication().isEnforceSPE()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		// Requires a valid parent and a card application that is present and valid.
		if (getCardApplication() != null && getCardApplication().isValid()) {
			return true;
		}
		return false;
	}

	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		super.setAuthenticationPin(authenticationPin);
		// A null Secret reaches the card application as a null PIN.
		getCardApplication().setAuthenticationPin(authenticationPin == null ? null : authenticationPin.getChars());
	}

	public void setCardAccessNumber(Secret value) {
		// Only the card application holds the card access number; the signer keeps no copy.
		getCardApplication().setCardAccessNumber(value);
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException {
		// The parent value is set before the card application is asked. If the card rejects the
		// algorithm, the parent keeps the new name and the failure is wrapped in
		// SecurityApplicationException.
		super.setHashAlgorithmName(hashAlgorithmName);
		try {
			getCardApplication().setHashAlgorithmName(hashAlgorithmName);
		} catch (CardApplicationException e) {
			throw new SecurityApplicationException(e);
		}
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
