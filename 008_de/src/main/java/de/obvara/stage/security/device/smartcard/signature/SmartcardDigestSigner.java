/*
 * Sets up digest signing with a key held on a local smartcard. startSigner reads selection options
 * from the args, finds a signer certificate through an interactive card certificate provider, and
 * wraps the card's sign application in a SmartcardSigner stored via basicSetSigner. It then wires
 * in the password provider, prompt and PIN, and authenticates, and only afterwards runs the
 * algorithm and certificate checks. getSignerCertificate and getAllAttributeCertificatesForSigner
 * read that stored signer, so both need startSigner to have completed first. License state and
 * withdrawal are delegated to SignLive.
 */
package de.obvara.stage.security.device.smartcard.signature;

import com.rentatix.security.common.SecurityTools;
import com.rentatix.security.device.common.signing.CommonDigestSigner;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CertificateValidator;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.smartcard.app.signing.SmartcardSigner;
import de.obvara.security.device.smartcard.certificate.InteractiveSmartcardCertificateProvider;
import de.obvara.security.device.smartcard.device.SmartcardDeviceProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationTools;
import de.obvara.stage.product.signlive.SignLive;
import de.obvara.stage.security.device.smartcard.common.ISmartcardProcessor;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.prompter.IPrompter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.validation.ValidationResult;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link CommonDigestSigner} implementation working with Smartcards.<br>
 * The signing key resides on a (local) Smartcard.<br>
 *
 */
public final class SmartcardDigestSigner extends CommonDigestSigner implements
		ISmartcardProcessor<byte[]> {

	/**
	 * Arg key read in startSigner with a default of true and handed to the certificate provider's
	 * setSelectionUnique.
	 */
	public static final String ARG_SIGNER_SELECTION_UNIQUE = "signerSelectionUnique";

	/**
	 * Arg key for interactive selection; when it is absent its default is the value of
	 * ARG_SIGNER_SELECTION_UI, so setting only the UI flag also turns interactive selection on.
	 */
	public static final String ARG_SIGNER_SELECTION_INTERACTIVE = "signerSelectionInteractive";

	/**
	 * Arg key with a default of false; here it only serves as the fallback value for
	 * ARG_SIGNER_SELECTION_INTERACTIVE.
	 */
	public static final String ARG_SIGNER_SELECTION_UI = "signerSelectionUI";

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = PACKAGE.Log;

	protected SmartcardDigestSigner(final IFactory factory) {
		super(factory);
	}

	/**
	 * Narrows the stored signer's type; in this class startSigner stores only a SmartcardSigner.
	 */
	@Override
	public SmartcardSigner basicGetSigner() {
		return (SmartcardSigner) super.basicGetSigner();
	}

	/**
	 * Validation notices are only logged as a warning, so a certificate with findings never stops
	 * signer start-up here.
	 */
	protected void checkSignerCertificate() {
		CertificateValidator pkiValidator = new CertificateValidator();
		ValidationResult result = pkiValidator
				.validate( getSignerCertificate());
		if (result.hasNotices()) {
			Log.log(Level.WARNING,result.getSummary());
		}
	}

	/**
	 * Union of the superclass's attribute certificates and those attached to the card holder
	 * certificate; the HashSet drops a certificate found in both sources and keeps no order.
	 */
	@Override
	protected Collection<IX509AttributeCertificate> getAllAttributeCertificatesForSigner() {
		Collection<IX509AttributeCertificate> sourceArgs = super
				.getAllAttributeCertificatesForSigner();
		Set<IX509AttributeCertificate> certSet = getSignerCertificate()
				.getAttributeCertificates();
		HashSet<IX509AttributeCertificate> allArgs = new HashSet<IX509AttributeCertificate>();
		allArgs.addAll( sourceArgs);
		allArgs.addAll( certSet);
		return allArgs;
	}

	/**
	 * Returns null when no "cardTerminal" arg is set, and the value is passed on to the
	 * certificate provider unchanged.
	 */
	public String getCardTerminal() {
		return (String) getArgs().get( "cardTerminal");
	}

	public EnumLicenseState getLicenseState() {
		return SignLive.getLicenseStateSign();
	}

	/**
	 * Element 0 of the certificate path is the signer's own certificate; this needs a signer set
	 * by startSigner, otherwise basicGetSigner returns nothing to read.
	 */
	@Override
	public ICardHolderCertificate getSignerCertificate() {
		return (ICardHolderCertificate) basicGetSigner()
				.getCertificatePath()[0];
	}

	@Override
	protected void startSigner() throws Exception {
		super.startSigner();
		// The "signerIdentifier" arg chooses the certificate; without it,
		// AllCertificateFilter.UNIQUE is used.
		IX509CertificateFilter certificateFilter = CertificateFilterTools
				.getCertificateFilter( getArgs(),
						"signerIdentifier");
		InteractiveSmartcardCertificateProvider certificateProvider = new InteractiveSmartcardCertificateProvider();
		if (certificateFilter == null) {
			certificateFilter = AllCertificateFilter.UNIQUE;
		}
		boolean signatureSelectionUI = ArgTools.getBool( getArgs(),
				ARG_SIGNER_SELECTION_UI, false);
		boolean signatureSelectionInteractive = ArgTools.getBool( getArgs(),
				ARG_SIGNER_SELECTION_INTERACTIVE, signatureSelectionUI);
		boolean signatureSelectionUnique = ArgTools.getBool( getArgs(),
				ARG_SIGNER_SELECTION_UNIQUE, true);
		certificateProvider.setSelectionInteractive( signatureSelectionInteractive);
		certificateProvider.setSelectionUnique( signatureSelectionUnique);
		// The card application type depends on whether the filter asks for a non-repudiation
		// certificate.
		certificateProvider.setSecurityApplication( CardApplicationTools
				.getSignApplicationType( certificateFilter
						.isX509NonRepudiation()));
		certificateProvider.setCardTerminal( getCardTerminal());
		// Connections stay open because the SmartcardSigner built below keeps using the selected
		// application's card connection.
		certificateProvider.setCloseConnections( false);
		Iterator<IX509Certificate> iterator = certificateProvider
				.lookupCertificates( certificateFilter);
		IX509Certificate signerCertificate = null;
		// Only the first match is used; any further certificates from the iterator are ignored.
		if (iterator.hasNext()) {
			signerCertificate = iterator.next();
		}
		if (signerCertificate == null) {
			String msg = Msg.getString( "SmartcardDigestSigner.ErrorNoSignerCert"); //$NON-NLS-1$
			throw new SecurityApplicationException( msg, new KnownReason());
		}
		ISignApplication securityApplication = (ISignApplication) certificateProvider
				.getCardApplication( signerCertificate);
		ICardHolderCertificate authenticatorCertificate = certificateProvider
				.getCardHolderCertificate( signerCertificate);
		SmartcardSigner signer;
		try {
			// the signer runs on the smartcard device of the card's terminal
			signer = new SmartcardSigner( SmartcardDeviceProvider.PROVIDER
					.getDevice( securityApplication.getCardConnection()
							.getCardTerminal()), securityApplication,
					authenticatorCertificate);
		} catch (Exception e) {
			// The connection left open by setCloseConnections(false) has to be closed here when
			// the signer cannot be built, before the exception is rethrown.
			securityApplication.getCardConnection().close( 0x01);
			throw e;
		}
		basicSetSigner( signer);
		// A failure while building the certificate path is swallowed, so it never stops signer
		// start-up.
		if (isIncludeCertificatePath()) {
			try {
				basicGetSigner() // initialize certificate path
						.buildCertificatePath();
			} catch (Exception e) {
				// ignore
			}
		}
		// delegate password retrieval...
		IPasswordProvider passwordProvider = SecurityEnvironment.get()
				.getPasswordProvider();
		basicGetSigner().setPasswordProvider( passwordProvider);
		basicGetSigner().setAuthenticationPrompt( getAuthenticationPrompt());
		preprocess();
		// Without enforced SPE the PIN comes from the "signerPassword" arg. For example, in a
		// batch signature whose signer has a restriction count of 1, with no PIN in the args and a
		// non-silent toolkit, the user is prompted with a dedicated message, and a null or empty
		// answer aborts with an exception.
		if (!SmartcardEnvironment.get().isEnforceSPE()) {
			char[] authenticationPin = SecurityTools.getKeyPassword( getArgs(),
					"signerPassword", authenticatorCertificate);
			if (isBatchSignature() && basicGetSigner().getRestrictionCount() == 1) {
				if (StringTools.isEmpty( authenticationPin)
						&& !Toolkit.get().isSilent()) {
					String cardNoSignatureMSG = Msg
							.getString( "SmartcardDigestSigner.PINEntryNoBatchSignatureCard"); //$NON-NLS-1$
					if (passwordProvider instanceof IPrompter) {
						((IPrompter) passwordProvider)
								.setMessage( cardNoSignatureMSG);
					}
					Secret answer = passwordProvider.getPassword();
					authenticationPin = answer == null ? null : answer.getChars();
					if (StringTools.isEmpty( authenticationPin)) {
						throw new SecurityApplicationException(
								Msg.getString( "SmartcardDigestSigner.ErrorNoPINSingleSignatureCard"));
					}
				}
			}
			// A missing PIN is passed on as null rather than as an empty Secret.
			basicGetSigner().setAuthenticationPin( authenticationPin == null ? null
					: new Secret( authenticationPin));
		}
		// Attribute certificates are set up before authenticate, and the weak-algorithm and
		// certificate checks run only once authentication has succeeded.
		initializeAttributeCertificates();
		basicGetSigner().authenticate();
		checkForWeakAlgorithm();
		checkSignerCertificate();
	}

	protected void withdrawSign() throws LicenseException {
		SignLive.withdrawSign();
	}

}
