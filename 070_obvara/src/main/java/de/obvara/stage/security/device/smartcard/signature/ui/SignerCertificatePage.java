/*
 * Wizard page that lists card holder certificates of the active signature card application and
 * lets the user pick the signer. When the active application changes, updateDisplayedState caches
 * its supported hash algorithms. checkCertificate uses them to judge a selected certificate's
 * digest and key and to post warnings to the wizard. On commit the choice goes back into the
 * arguments as a "signerIdentifier" selector plus the certificate's attribute certificates.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.security.app.validation.isismtt.EnumISISMTTProfile;
import com.rentatix.security.device.common.signing.DigestSignerTools;

import de.obvara.security.app.validation.WeakAlgorithmInspector;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.common.CertificateInspector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.common.CommonInspector;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.ActiveCardApplicationMonitor;
import de.obvara.stage.security.device.smartcard.ui.CardHolderCertificatePage;
import de.obvara.swt.control.list.SelectEvent;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The (base) card holder certificate selection wizard page for the signature
 * application.
 * 
 */
public class SignerCertificatePage extends
		CardHolderCertificatePage<ISignApplication> {
	
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null while no card application is active; set by updateDisplayedState.
	 */
	private Collection<String> supportedDigestAlgorithms;

	public SignerCertificatePage(Class<? extends ISignApplication> securityApplication) {
		super("SignerCertificatePage", securityApplication);
		setTitle(Msg.getString("SignerCertificatePage.Title"));
		setDescription(Msg.getString("SignerCertificatePage.Description"));
	}

	/**
	 * Check the selected certificate and update warnings.
	 * 
	 */
	protected void checkCertificate(ICardHolderCertificate currentCert) {
		// Warnings are cleared first so a changed or deselected certificate does not keep old
		// ones; a null certificate leaves the list empty.
		getWizard().clearWarnings();
		if (currentCert == null) {
			return;
		}
		// Same SigG weak-algorithm check as the signer, but with the cached hash algorithm names,
		// which are null when no application is active.
		if (EnumISISMTTProfile.get(Args.create()) == EnumISISMTTProfile.SigG) {
			String digestAlgorithmName = DigestSignerTools.getDigestAlgorithmName(
					getArgs(), supportedDigestAlgorithms);
			String signerAlgo = currentCert.getPublicKey().getAlgorithm();
			int signerKeySize = currentCert.getKeyBitSize();
			CommonInspector inspector = new WeakAlgorithmInspector(
					digestAlgorithmName, signerAlgo, signerKeySize);
			getWizard().addWarning(inspector.getWarningMessage());
		}
		CertificateInspector inspector = new CertificateInspector(currentCert);
		getWizard().addWarning(inspector.getWarningMessage());
	}

	@Override
	protected String getNoCredentialsMessage() {
		return Msg.getString("SignerCertificatePage.NoCertificatesAvailable");
	}

	/**
	 * Overridden to support valid "unique" credential selection.
	 * 
	 * @see de.obvara.stage.security.device.smartcard.ui.CardHolderCertificatePage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		// Also complete without a selection when the arguments already hold a "signerIdentifier",
		// so an earlier configured selection needs no new click.
		if (getSelectedCertificate() != null) {
			return true;
		} else {
			return getArgs().get("signerIdentifier") != null;
		}
	}

	/**
	 * Overridden to check the validity of the selected certificate.
	 * 
	 * @see de.obvara.stage.security.device.smartcard.ui.CardHolderCertificatePage#onListElementSelected(de.obvara.swt.control.list.SelectEvent)
	 */
	@Override
	protected void onListElementSelected(SelectEvent event) {
		// Warnings are refreshed before the base class handles the selection.
		checkCertificate(getSelectedCertificate());
		super.onListElementSelected(event);
	}

	@Override
	protected boolean pageCommit() {
		// Attribute certificates are read before super.pageCommit runs; with no selection, null is
		// stored under "addOnAttributeCertificates" and an existing "signerIdentifier" is kept.
		Set<IX509AttributeCertificate> addonAttributeCertificates = null;
		ICardHolderCertificate selectedCertificate = getSelectedCertificate();
		if (selectedCertificate != null) {
			addonAttributeCertificates = selectedCertificate.getAttributeCertificates();
		}
		if (super.pageCommit()) {
			IArgs args = getArgs();
			if (selectedCertificate != null) {
				args.put("signerIdentifier", X509CertificateSelector.createFrom(selectedCertificate));
			}
			args.put("addOnAttributeCertificates", addonAttributeCertificates);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Bring any signature certificate with <code>non-repudiation</code> to the
	 * top in the list of available certificates.
	 * 
	 * @see CardHolderCertificatePage#sortCertificates(java.util.List)
	 */
	@Override
	protected void sortCertificates(List<ICardHolderCertificate> certificates) {
		// Only the first certificate with non-repudiation usage moves to index 0; the break ends
		// the loop because the removal shifts indexes, and later matches keep their place.
		for (int i = 0; i < certificates.size(); i++) {
			ICardHolderCertificate curr = (ICardHolderCertificate) certificates
					.get(i);
			if (curr.getCertificateUsage().isSignatureWithNonRepudiation()) {
				certificates.remove(i);
				certificates.add(0, curr);
				break;
			}
		}
	}

	@Override
	protected void updateDisplayedState(
			ActiveCardApplicationMonitor.State state) {
		// The cached algorithms follow the active application, so checkCertificate uses those of
		// the card currently shown.
		super.updateDisplayedState(state);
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
