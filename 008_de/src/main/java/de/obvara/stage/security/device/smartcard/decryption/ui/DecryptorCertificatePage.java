package de.obvara.stage.security.device.smartcard.decryption.ui;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.stage.security.device.smartcard.ui.CardHolderCertificatePage;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.preferences.BooleanPrefValueHolder;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * The wizard page to select the smartcard decryption certificate
 * 
 */
public class DecryptorCertificatePage extends
		CardHolderCertificatePage<IDecryptApplication> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private BooleanPrefValueHolder hideCardSelectionPreference;

	private boolean showAnyway;

	public DecryptorCertificatePage() {
		super("DecryptorCertificatePage", IDecryptApplication.class); //$NON-NLS-1$
		setTitle(Msg.getString("DecryptorCertificatePage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("DecryptorCertificatePage.Description")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		// This is set before super.createControl, so the base page sees it when it builds its
		// controls.
		setShowFooter(true);
		super.createControl(parent);
	}

	/**
	 * @return The {@link IX509CertificateFilter} to evaluate valid certificate
	 *         entries.
	 */
	public IX509CertificateFilter getCertificateFilter() {
		// Assumes the page is hosted by a SmartcardDecryptorWizard. Any other wizard fails the
		// cast.
		return ((SmartcardDecryptorWizard) getWizard()).getCertificateFilter();
	}

	@Override
	protected String getNoCredentialsMessage() {
		return Msg.getString("DecryptorCertificatePage.NoCertificateMatch"); //$NON-NLS-1$
	}

	public String getSkipPageLabel() {
		return Msg.getString("DecryptorCertificatePage.HidePage"); //$NON-NLS-1$
	}

	/**
	 * The page also counts as complete when the wizard's auto-detection has already stored a
	 * "decryptorIdentifier", so it can finish without a selection.
	 */
	public boolean isPageComplete() {
		if (getSelectedCertificate() != null) {
			return true;
		}
		return getArgs().get("decryptorIdentifier") != null; //$NON-NLS-1$
	}

	public boolean isSkipPage() {
		// showAnyway overrides the stored preference. With no preference holder set, the page is
		// never skipped.
		if (isShowAnyway()) {
			return false;
		}
		if (hideCardSelectionPreference != null) {
			return hideCardSelectionPreference.get();
		}
		return false;
	}

	public boolean mayBeSkipped() {
		return true;
	}

	@Override
	protected boolean pageCommit() {
		// Args change only when the base commit succeeds. A selection stores a selector built from
		// the certificate. No selection keeps the identifier, so a detected value survives.
		if (super.pageCommit()) {
			IArgs args = getArgs();
			ICardHolderCertificate certificate = getSelectedCertificate();
			if (certificate != null) {
				args.put("decryptorIdentifier", //$NON-NLS-1$
						X509CertificateSelector.createFrom(certificate));
			}
			return true;
		}
		return false;
	}

	public void setHideCardSelectionPreference(
			BooleanPrefValueHolder hideCardSelectionPreference) {
		this.hideCardSelectionPreference = hideCardSelectionPreference;
	}

	@Override
	public void setSkipPage(boolean doSkip) {
		// Persists the choice. The preference holder must be set before this is called.
		hideCardSelectionPreference.set(doSkip);
		super.setSkipPage(doSkip);
	}

	/**
	 * @param certificates
	 *            The unfiltered certificate list.
	 * @param noMatchMsg
	 *            The message to show if no certificate matches
	 */
	@Override
	protected void syncCertificateList(List<ICardHolderCertificate> certificates,
			String noMatchMsg) {
		// An empty list passes through with the caller's message. A non-empty list is filtered and
		// reported with getNoCredentialsMessage, because an empty result then means nothing
		// matched the filter.
		if (certificates.isEmpty()) {
			super.syncCertificateList(certificates, noMatchMsg);
		} else {
			super.syncCertificateList(CertificateTools.filterCertificates(
					certificates, getCertificateFilter()),
					getNoCredentialsMessage());
		}
	}

	/**
	 * @return the showAnyway
	 */
	public boolean isShowAnyway() {
		return showAnyway;
	}

	/**
	 * @param showAnyway
	 *            the showAnyway to set
	 */
	public void setShowAnyway(boolean showAnyway) {
		this.showAnyway = showAnyway;
	}

}
