/*
 * Signs digests with a key held on a smartcard. startSigner finds a signer certificate on the card
 * through an interactive lookup driven by the call's arguments. It wraps the matching card
 * application and card holder certificate in a SmartcardSigner, stores that as the current signer,
 * then sets the PIN, attribute certificates and authentication before logging certificate or
 * algorithm warnings. getSignerCertificate and the warning checks read the stored signer's
 * certificate path, so they depend on startSigner having run.
 */
package de.obvara.stage.security.device.smartcard.signature;

import com.rentatix.claptz.common.processor.IProcessorFactory;
import com.rentatix.claptz.common.ui.Toolkit;
import com.rentatix.security.app.validation.isismtt.EnumISISMTTProfile;
import com.rentatix.security.common.SecurityTools;
import com.rentatix.security.device.common.signing.CommonDigestSigner;
import com.rentatix.security.device.common.signing.DigestSignerTools;

import de.obvara.security.app.signature.SignerException;
import de.obvara.security.app.validation.WeakAlgorithmInspector;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CertificateInspector;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.smartcard.app.signing.SmartcardSigner;
import de.obvara.security.device.smartcard.certificate.InteractiveSmartcardCertificateProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationTools;
import de.obvara.stage.product.signlive.SignLive;
import de.obvara.stage.security.device.smartcard.common.ISmartcardProcessor;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.prompter.IPrompter;
import de.obvara.tools.string.StringTools;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link CommonDigestSigner} implementation for smartcards.
 * 
 */
public final class SmartcardDigestSigner extends CommonDigestSigner implements
		ISmartcardProcessor<byte[]> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = PACKAGE.Log;

	protected SmartcardDigestSigner(IProcessorFactory factory) {
		super(factory);
	}

	/**
	 * Narrows the inherited signer to SmartcardSigner, the type startSigner stores; any other
	 * stored type would fail the cast.
	 */
	@Override
	public SmartcardSigner basicGetSigner() {
		return (SmartcardSigner) super.basicGetSigner();
	}

	/**
	 * Log a warning if the digest or key algorithm is considered weak.
	 */
	protected void checkForWeakAlgorithm() {
		// Runs only when the profile read from a newly created Args object, not the call's
		// arguments, is SigG; the digest name is picked from the call's arguments against the
		// card's supported hash algorithms, and key algorithm and bit size come from the first
		// certificate path element.
		if (EnumISISMTTProfile.get(Args.create()) == EnumISISMTTProfile.SigG) {
			String digestAlgorithmName = DigestSignerTools.getDigestAlgorithmName(getArgs(),
					basicGetSigner().getSupportedHashAlgorithmNames());
			IX509PublicKeyCertificate signerCertificate = basicGetSigner().getCertificatePath()[0];
			String signerAlgo = signerCertificate.getPublicKey().getAlgorithm();
			int signerKeySize = signerCertificate.getKeyBitSize();
			WeakAlgorithmInspector inspector = new WeakAlgorithmInspector(digestAlgorithmName, signerAlgo,
					signerKeySize);
			// Logs only when the inspector yields a non-empty message; nothing is thrown, so a
			// weak algorithm does not stop signing here.
			if (!StringTools.isEmpty(inspector.getWarningMessage())) {
				Log.log(Level.WARNING, inspector.getWarningMessage());
			}
		}
	}

	/**
	 * Log a warning if the signer certificate has any.
	 */
	protected void checkSignerCertificate() {
		// Unlike checkForWeakAlgorithm this ignores the profile and asks the inspector for
		// warnings directly.
		CertificateInspector inspector = new CertificateInspector(
				getSignerCertificate());
		if (inspector.hasWarnings()) {
			Log.log(Level.WARNING, inspector.getWarningMessage());
		}
	}

	/**
	 * We also use the attribute certificates found on the card holder
	 * certificate.
	 */
	@Override
	protected Collection<IX509AttributeCertificate> getAllAttributeCertificatesForSigner() {
		// Merges the base class's attribute certificates with those attached to the card holder
		// certificate; the HashSet drops entries present in both sources, so the result has no
		// defined order.
		Collection<IX509AttributeCertificate> result = super
				.getAllAttributeCertificatesForSigner();
		Set<IX509AttributeCertificate> cardHolderCertAttrCerts = getSignerCertificate()
				.getAttributeCertificates();
		HashSet<IX509AttributeCertificate> all = new HashSet<IX509AttributeCertificate>();
		all.addAll(result);
		all.addAll(cardHolderCertAttrCerts);
		return all;
	}

	public String getCardTerminal() {
		// A non-String value under "cardTerminal" fails the cast.
		return (String) getArgs().get("cardTerminal");
	}

	public EnumLicenseState getLicenseState() {
		return SignLive.getLicenseStateSign();
	}

	@Override
	public ICardHolderCertificate getSignerCertificate() {
		// Relies on the first certificate path element being a card holder certificate.
		return (ICardHolderCertificate) basicGetSigner().getCertificatePath()[0];
	}

	/**
	 * Start the processing of this job.
	 * 
	 */
	@Override
	protected void startSigner() throws Exception {
		super.startSigner();
		// The "signerIdentifier" argument supplies the certificate filter; without one,
		// AllCertificateFilter.UNIQUE is used.
		Object provider = CertificateFilterTools.getCertificateFilter(getArgs(),
				"signerIdentifier");
		InteractiveSmartcardCertificateProvider certificateLookup = new InteractiveSmartcardCertificateProvider();
		if (provider == null) {
			provider = AllCertificateFilter.UNIQUE;
		}
		// signerSelectionUI (default false) only supplies the default for
		// signerSelectionInteractive, so an explicit signerSelectionInteractive argument wins;
		// uniqueness defaults to true.
		boolean selectionUI = ArgTools.getBool(getArgs(),
				"signerSelectionUI", false);
		certificateLookup.setSelectionInteractive(ArgTools.getBool(
				getArgs(), "signerSelectionInteractive",
				selectionUI));
		certificateLookup.setSelectionUnique(ArgTools.getBool(getArgs(),
				"signerSelectionUnique", true));
		// The card application type is chosen by whether the filter asks for non-repudiation.
		certificateLookup.setSecurityApplication(CardApplicationTools
				.getSignApplicationType(((IX509CertificateFilter) provider)
						.isX509NonRepudiation()));
		certificateLookup.setCardTerminal(getCardTerminal());
		// Connections stay open because the selected card application is still used for signing
		// after the lookup returns.
		certificateLookup.setCloseConnections(false);
		Iterator<IX509Certificate> it = certificateLookup
				.lookupCertificates((IX509CertificateFilter) provider);
		// Only the first certificate from the iterator is used; an empty result fails the job with
		// a KnownReason and returns before any signer exists.
		IX509Certificate selected = null;
		if (it.hasNext()) {
			selected = it.next();
		}
		if (selected == null) {
			String msg = Msg.getString("SmartcardDigestSigner.ErrorNoSignerCert");
			fail(new SignerException(msg, new KnownReason()));
			return;
		}
		@SuppressWarnings("unchecked")
		ISignApplication app = (ISignApplication) certificateLookup
				.getCardApplication(selected);
		ICardHolderCertificate cardHolderCertificate = certificateLookup
				.getCardHolderCertificate(selected);
		SmartcardSigner signer;
		// If the signer cannot be built, the connection that setCloseConnections(false) left open
		// is closed before the exception is rethrown.
		try {
			signer = new SmartcardSigner(app, cardHolderCertificate);
		} catch (Exception e) {
			app.getCardConnection().close(1);
			throw e;
		}
		basicSetSigner(signer);
		// A certificate path is built only on request, and a failure while building it does not
		// stop signing.
		if (isIncludeCertificatePath()) {
			try {
				basicGetSigner().buildCertificatePath();
			} catch (Exception e) {
				// ignore: path will not exist: ok
			}
		}
		// Password provider and authentication prompt are set before preprocess and the PIN
		// handling below.
		basicGetSigner().setPasswordProvider(
				SecurityEnvironment.get().getPasswordProvider());
		basicGetSigner().setAuthenticationPrompt(getAuthenticationPrompt());
		preprocess();
		// When isEnforceSPE is true this whole block is skipped and no PIN is set on the signer.
		if (!SmartcardEnvironment.get().isEnforceSPE()) {
			try {
				char[] password = SecurityTools.getKeyPassword(getArgs(),
						"signerPassword",
						cardHolderCertificate);
				// In batch mode, a card with restriction count 1 and no supplied PIN gets a prompt
				// with a dedicated message, unless the toolkit is silent.
				if (isBatchSignature()) {
					if (basicGetSigner().getRestrictionCount() == 1
							&& StringTools.isEmpty(password)) {
						if (!Toolkit.get().isSilent()) {
							String msg2 = Msg
									.getString("SmartcardDigestSigner.PINEntryNoBatchSignatureCard");
							IPasswordProvider pwProvider = SecurityEnvironment
									.get().getPasswordProvider();
							if (pwProvider instanceof IPrompter) {
								((IPrompter) pwProvider).setMessage(msg2);
							}
							password = pwProvider.getPassword();
							// An empty prompted PIN fails the job; in silent mode no prompt
							// happens and the possibly empty password goes on to
							// setAuthenticationPin.
							if (StringTools.isEmpty(password)) {
								String msg3 = Msg
										.getString("SmartcardDigestSigner.ErrorNoPINSingleSignatureCard");
								fail(new SignerException(msg3));
								return;
							}
						}
					}
				}
				basicGetSigner().setAuthenticationPin(password);
			} catch (IllegalArgumentException e) {
				fail(e);
				return;
			}
		}
		try {
			// A failure to set up attribute certificates fails the job before authentication.
			initializeAttributeCertificates();
		} catch (SignerException e) {
			fail(e);
			return;
		}
		// Authentication comes after PIN and attribute certificates are set, and the warning
		// checks come last so they read the fully configured signer.
		basicGetSigner().authenticate();
		checkForWeakAlgorithm();
		checkSignerCertificate();
	}

	protected void withdrawSign() throws LicenseException {
		SignLive.withdrawSign();
	}

}
