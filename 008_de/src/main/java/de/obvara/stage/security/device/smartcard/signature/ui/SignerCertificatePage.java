/*
 * Wizard page that lists the card holder certificates of a sign application and lets the user pick
 * the signer. Each list selection recomputes the wizard warnings in checkForWeakAlgorithm, which
 * uses the hash algorithm names cached by updateDisplayedState for the active card application.
 * pageCommit writes the choice into the args as "signerIdentifier" and
 * "addOnAttributeCertificates", where later pages and SmartcardDigestSigner.startSigner pick them
 * up.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.security.app.validation.ValidationEnvironment;
import com.rentatix.security.document.signing.DocumentSignerTools;

import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.common.CertificateValidator;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.stage.security.device.smartcard.ui.CardHolderCertificatePage;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.validation.IValidationResult;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Let the user select the signer certificate.
 */
public class SignerCertificatePage extends
		CardHolderCertificatePage<ISignApplication> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Create the signer certificate page.
	 * 
	 */
	public SignerCertificatePage(
			final Class<? extends ISignApplication> securityApplicationClass) {
		// Unchecked cast to match the superclass's generic parameter; the class object is passed
		// through unchanged.
		super("SignerCertificatePage", (Class<ISignApplication>) securityApplicationClass); //$NON-NLS-1$
		setTitle( Msg.getString( "SignerCertificatePage.Title")); //$NON-NLS-1$
		setDescription( Msg.getString( "SignerCertificatePage.Description")); //$NON-NLS-1$
	}

	/*
	 * Provide some hints for supported algorithms.
	 * 
	 */
	protected void checkForWeakAlgorithm() {
		// Warnings are cleared first so that they reflect only the current selection; with nothing
		// selected the wizard ends up showing no warnings at all.
		getWizard().clearWarnings();
		ICardHolderCertificate selectedCertificate = getSelectedCertificate();
		if (selectedCertificate == null) {
			return;
		}
		String signatureAlgorithmName = DocumentSignerTools.getHashAlgorithmName( getArgs());
		// Matches the configured hash algorithm against the card's supported names;
		// supportedDigestAlgorithms is null while no card application is active.
		signatureAlgorithmName = DigestTools.getHashAlgorithmName( signatureAlgorithmName,
				supportedDigestAlgorithms);
		CommonPKIProfile profile = ValidationEnvironment.getCommonPKIProfile();
		IValidationResult validationResult = AlgorithmTools.checkForWeakHashAlgorithm(profile, signatureAlgorithmName);
		getWizard().addValidationResult( validationResult);
		validationResult = AlgorithmTools.checkForWeakSignatureAlgorithm(profile, selectedCertificate);
		getWizard().addValidationResult( validationResult);
		// Three results are added: weak hash, weak signature algorithm, and PKI validation of the
		// selected certificate.
		CertificateValidator pkiValidator = new CertificateValidator();
		validationResult = pkiValidator.validate( selectedCertificate);
		getWizard().addValidationResult( validationResult);
	}

	@Override
	protected String getNoCredentialsMessage() {
		return Msg.getString( "SignerCertificatePage.NoCertificatesAvailable"); //$NON-NLS-1$
	}

	/**
	 * The page is complete with a selection or with a "signerIdentifier" already in the args, for
	 * example one preset by a stored call configuration.
	 */
	public boolean isPageComplete() {
		if (getSelectedCertificate() != null) {
			return true;
		}
		return getArgs().get("signerIdentifier") != null;
	}

	@Override
	protected void onListElementSelected( SelectEvent selectEvent) {
		// The checks run before the superclass processes the selection.
		checkForWeakAlgorithm();
		super.onListElementSelected( selectEvent);
	}

	
	@Override
	protected boolean pageCommit() {
		// transfer into environment for subsequent pages
		Set<IX509AttributeCertificate> xacs = null;
		// Attribute certificates are read before super.pageCommit; with no selection xacs stays
		// null, and that null is still written under "addOnAttributeCertificates", replacing any
		// earlier value.
		ICardHolderCertificate selectedCertificate = getSelectedCertificate();
		if (selectedCertificate != null) {
			xacs = selectedCertificate.getAttributeCertificates();
		} 
		if (super.pageCommit()) {
			IArgs args = getArgs();
			if (selectedCertificate != null) {
				args.put( "signerIdentifier",
						X509CertificateSelector.createFrom( selectedCertificate));
			}
			args.put( "addOnAttributeCertificates", xacs);
			return true;
		}
		return false;
	}

	@Override
	protected void sortCertificates( List<ICardHolderCertificate> list) {
		// Moves the first non-repudiation certificate to the front, and the rest keep their order:
		// for [A, B(nr), C] the result is [B, A, C]. The break stops the loop after the move,
		// since remove and add shift the indices.
		for (int i = 0; i < list.size(); i++) {
			ICardHolderCertificate certificate = list.get( i);
			if (certificate.getCertificateUsage()
					.isSignatureWithNonRepudiation()) {
				list.remove( i);
				list.add( 0, certificate);
				break;
			}
		}
	}

	/**
	 * Set by updateDisplayedState and read by checkForWeakAlgorithm; null when no card application
	 * is active.
	 */
	private Collection<String> supportedDigestAlgorithms;

	@Override
	protected void updateDisplayedState(
			ActiveCardApplicationMonitor.State state) {
		super.updateDisplayedState( state);
		ISignApplication securityApplication = (ISignApplication) state
				.getActiveCardApplication();
		if (securityApplication != null) {
			supportedDigestAlgorithms = securityApplication
					.getSupportedHashAlgorithmNames();
		} else {
			supportedDigestAlgorithms = null;
		}
	}

}
