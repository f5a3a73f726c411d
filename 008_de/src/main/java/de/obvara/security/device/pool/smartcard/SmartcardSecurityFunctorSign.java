/*
 * Binds a signing functor to one smartcard application and its cardholder signature certificate,
 * delegating signing work to an internal SmartcardSigner built from the same pair. logon prepares
 * that signer, first a password provider and then a prompt, before authenticating it, and turns
 * each authentication failure into an AcceptException. basicDispose closes the card connection,
 * and isValid also requires the card application to be valid.
 */
package de.obvara.security.device.pool.smartcard;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.device.pool.common.CommonSecurityFunctorPool;
import de.obvara.security.device.pool.signature.SecurityFunctorSign;
import de.obvara.security.device.smartcard.app.signing.SmartcardSigner;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.message.MessageBundle;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SmartcardSecurityFunctorSign extends SecurityFunctorSign {
	private static Logger Log = PACKAGE.Log;

	private final ICardApplication cardApplication;

	private final SmartcardSigner internalSigner;

	private final ICardHolderCertificate cardHolderCertificate;

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * @param pool
	 * @param cardApplication
	 * @param cardHolderSignatureCertificate
	 */
	public SmartcardSecurityFunctorSign(CommonSecurityFunctorPool pool,
			ISignApplication cardApplication,
			ICardHolderCertificate cardHolderSignatureCertificate) {
		super(pool);
		// The signer gets the same application and certificate stored below, so getLabel and
		// getRestrictionCount report on the card this functor holds.
		this.internalSigner = new SmartcardSigner(cardApplication,
				cardHolderSignatureCertificate);
		this.cardApplication = cardApplication;
		this.cardHolderCertificate = cardHolderSignatureCertificate;
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		// The field is final but is not null-checked in the constructor, so disposal guards
		// against a null application before reaching its connection.
		if (getCardApplication() != null) {
			// A failure to close is swallowed so that disposal still completes after the
			// superclass cleanup.
			try {
				getCardApplication().getCardConnection().close(0);
			} catch (CardException e) {
			}
		}
	}

	/**
	 * @return the cardApplication
	 */
	protected ICardApplication getCardApplication() {
		return cardApplication;
	}

	/**
	 * @return the cardHolderCertificate
	 */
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
		// A missing or invalid card application makes the functor invalid without consulting the
		// superclass check.
		if ((cardApplication == null) || !cardApplication.isValid()) {
			return false;
		}
		return super.isValid();
	}

	public void logon() throws AcceptException {
		if (Log.isLoggable(Level.FINE)) {
			Log.fine("" + this + " open signature key"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		ICardTerminal cardTerminal = getCardApplication().getCard()
				.getCardTerminal();
		// open appropriate password provider
		String subjectLabel = CertificateTools
				.getSubjectLabel(getCardHolderCertificate());
		// This label combines the signer label, terminal name, certificate subject and usage
		// label, and is reused in the prompt and in every success or failure message below.
		String certificateLabel = Msg.getString(
				"SmartcardSignerPool.certificateLabel", new Object[] { //$NON-NLS-1$
						getLabel(), cardTerminal.getName(), subjectLabel,
						getCardHolderCertificate().getCertificateUsage()
								.getLabel() });
		String pinName = getCardApplication().getAuthenticationPinInfo()
				.getLabel();
		// The pool's own provider takes precedence; the security environment's provider is only
		// the fallback when the pool has none.
		IPasswordProvider passwordProvider = getPool().getPasswordProvider();
		if (passwordProvider == null) {
			passwordProvider = SecurityEnvironment.get().getPasswordProvider();
		}
		// The provider and prompt must both be set on the signer before authenticate is called,
		// since authenticate is the step that asks for the PIN.
		getInternalSigner().setPasswordProvider(passwordProvider);
		try {
			String authenticationPrompt = Msg.getString(
					"SmartcardSignerPool.authenticationPrompt", //$NON-NLS-1$
					new Object[] { certificateLabel, pinName });
			getInternalSigner().setAuthenticationPrompt(authenticationPrompt);
			getInternalSigner().authenticate();
			String infoMessage = Msg.getString(
					"SmartcardSignerPool.authenticationSuccess", certificateLabel); //$NON-NLS-1$
			Log.log(Level.INFO, infoMessage);
		} catch (AuthenticationCanceled e) {
			// Each failure kind maps to its own message key, but all become an AcceptException
			// carrying only the formatted text, not the original exception.
			String message = Msg.getString(
					"SmartcardSignerPool.failAuthenticationCanceled", //$NON-NLS-1$
					certificateLabel, e.getLocalizedMessage());
			throw new AcceptException(message);
		} catch (AuthenticationTimeout e) {
			String message = Msg.getString(
					"SmartcardSignerPool.failAuthenticationTimeout", //$NON-NLS-1$
					certificateLabel, e.getLocalizedMessage());
			throw new AcceptException(message);
		} catch (AuthenticationFailed e) {
			String message = Msg.getString(
					"SmartcardSignerPool.failAuthenticationFailed", //$NON-NLS-1$
					certificateLabel, e.getLocalizedMessage());
			throw new AcceptException(message);
		} catch (SecurityApplicationException e) {
			// Any other application error during authentication is reported with the generic
			// failure key.
			String message = Msg.getString(
					"SmartcardSignerPool.failAuthenticationException", //$NON-NLS-1$
					certificateLabel, e.getLocalizedMessage());
			throw new AcceptException(message);
		}
	}

}
