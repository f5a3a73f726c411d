/*
 * Signs with a key held on a smartcard by wrapping a SmartcardSigner built from a card application
 * and a cardholder certificate, and ties the functor's life to the card connection. logon
 * authenticates against the card, prompting through the pool's password provider or the
 * environment's, and turns each authentication failure into an AcceptException with a localised
 * message. isValid also requires the card application to be valid, and disposing closes the card
 * connection.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.device.pool.common.CommonSecurityFunctorPool;
import de.obvara.security.device.pool.signature.SecurityFunctorSign;
import de.obvara.security.device.smartcard.app.signing.SmartcardSigner;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.message.MessageBundle;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Label and restriction count are read from the internal signer.
 */
public class SmartcardSecurityFunctorSign extends SecurityFunctorSign {

	private static Logger Log = PACKAGE.Log;

	private final ICardApplication cardApplication;

	private final SmartcardSigner internalSigner;

	private final ICardHolderCertificate cardHolderCertificate;

	private static final MessageBundle Msg = PACKAGE.Messages;

	public SmartcardSecurityFunctorSign(CommonSecurityFunctorPool pool,
			ISignApplication cardApplication,
			ICardHolderCertificate cardHolderCertificate) {
		super(pool);

		// The signer gets the same application and certificate that the fields keep, so both
		// describe one key.
		this.internalSigner = new SmartcardSigner(cardApplication,
				cardHolderCertificate);
		this.cardApplication = cardApplication;
		this.cardHolderCertificate = cardHolderCertificate;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();

		// Closing the card connection on dispose releases the card used by this functor.
		if (getCardApplication() != null) {
			getCardApplication().getCardConnection().close(0);
		}
	}

	protected ICardApplication getCardApplication() {
		return cardApplication;
	}

	protected ICardHolderCertificate getCardHolderCertificate() {
		return cardHolderCertificate;
	}

	@Override
	protected SmartcardSigner getInternalSigner() {
		return internalSigner;
	}

	public String getLabel() {
		return getInternalSigner().getLabel();
	}

	public int getRestrictionCount() {
		return getInternalSigner().getRestrictionCount();
	}

	@Override
	public boolean isValid() {
		ICardApplication cardApplication = getCardApplication();
		// A missing or invalid card application makes the functor invalid before the parent's
		// checks run.
		if (cardApplication == null || !cardApplication.isValid()) {
			return false;
		}
		return super.isValid();
	}

	public void logon() throws AcceptException {
		if (Log.isLoggable(Level.FINE)) {
			Log.fine("" + this + " open signature key");
		}
		ICardTerminal terminal = getCardApplication().getCard()
				.getCardTerminal();
		String subject = CertificateTools
				.getSubjectLabel(getCardHolderCertificate());

		String usage = getCardHolderCertificate().getCertificateUsage()
				.getLabel();
		// The label combines the signer label, terminal name, certificate subject and usage, so
		// prompts and messages name the exact key and reader.
		String uniqueLabel = Msg
				.getString("SmartcardSignerPool.certificateLabel", getLabel(),
						terminal.getName(), subject, usage);

		String pinName = getCardApplication().getAuthenticationPinInfo()
				.getLabel();

		// The pool's password provider takes precedence; the environment-wide one is used only
		// when the pool has none.
		IPasswordProvider provider = getPool().getPasswordProvider();
		if (provider == null) {
			provider = SecurityEnvironment.get().getPasswordProvider();
		}
		getInternalSigner().setPasswordProvider(provider);
		try {
			String prompt = Msg.getString(
					"SmartcardSignerPool.authenticationPrompt", uniqueLabel,
					pinName);
			getInternalSigner().setAuthenticationPrompt(prompt);
			getInternalSigner().authenticate();
			String infoString = Msg.getString(
					"SmartcardSignerPool.authenticationSuccess", uniqueLabel);
			Log.log(Level.INFO, infoString);
		} catch (SecurityApplicationException e) {
			// Causes are checked in this order. Cancellation and timeout share the canceled
			// message, other authentication failures get the failed message, and anything else
			// reports the exception's own message.
			if (e.getCause() instanceof CardAuthenticationCanceledException) {
				String errorString = Msg.getString(
						"SmartcardSignerPool.failAuthenticationCanceled",
						uniqueLabel, e.getCause().getLocalizedMessage());
				throw new AcceptException(errorString);
			}
			if (e.getCause() instanceof CardAuthenticationTimeout) {
				String errorString = Msg.getString(
						"SmartcardSignerPool.failAuthenticationCanceled",
						uniqueLabel, e.getCause().getLocalizedMessage());
				throw new AcceptException(errorString);
			}
			if (e.getCause() instanceof CardAuthenticationException) {
				String errorString = Msg.getString(
						"SmartcardSignerPool.failAuthenticationFailed",
						uniqueLabel, e.getCause().getLocalizedMessage());
				throw new AcceptException(errorString);
			}
			String errorString = Msg.getString(
					"SmartcardSignerPool.failAuthenticationException",
					uniqueLabel, e.getLocalizedMessage());
			throw new AcceptException(errorString);
		}
	}
}
