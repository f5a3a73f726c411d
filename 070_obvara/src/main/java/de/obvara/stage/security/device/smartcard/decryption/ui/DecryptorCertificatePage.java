/*
 * Wizard page that lists the card-holder certificates of decrypt applications, narrowed by the
 * owning SmartcardDecryptorWizard's certificate filter. It stores the chosen certificate in the
 * args under decryptorIdentifier as an X509CertificateSelector. The page is complete once a
 * certificate is selected or that key already holds a value, which the wizard sets when it detects
 * a card on start. Skipping follows an optional boolean preference: isSkipPage reads it,
 * setSkipPage writes it, and without it isSkipPage returns false.
 */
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

public class DecryptorCertificatePage extends
		CardHolderCertificatePage<IDecryptApplication> {
	private static final MessageBundle Msg = PACKAGE.Messages;

	private BooleanPrefValueHolder hideCardSelectionPreference;

	public DecryptorCertificatePage() {
		super("DecryptorCertificatePage", IDecryptApplication.class); //$NON-NLS-1$
		setTitle(Msg.getString("DecryptorCertificatePage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("DecryptorCertificatePage.Description")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		setShowFooter(true);
		super.createControl(parent);
	}

	public IX509CertificateFilter getCertificateFilter() {
		// The cast ties this page to SmartcardDecryptorWizard; placed in any other wizard it
		// throws ClassCastException.
		return ((SmartcardDecryptorWizard) getWizard()).getCertificateFilter();
	}

	@Override
	protected String getNoCredentialsMessage() {
		return Msg.getString("DecryptorCertificatePage.NoCertificateMatch"); //$NON-NLS-1$
	}

	public String getSkipPageLabel() {
		return Msg.getString("DecryptorCertificatePage.HidePage"); //$NON-NLS-1$
	}

	@Override
	public boolean isPageComplete() {
		if (getSelectedCertificate() != null) {
			return true;
		}
		// Lets the user go on without picking when the wizard already stored a detected
		// certificate under this key.
		return getArgs().get("decryptorIdentifier") != null; //$NON-NLS-1$
	}

	public boolean isSkipPage() {
		// With no preference attached, the page is not treated as skippable.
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
		if (super.pageCommit()) {
			IArgs args = getArgs();
			ICardHolderCertificate certificate = getSelectedCertificate();
			// With nothing selected the key keeps its current value, so an earlier detected
			// identifier is kept.
			if (certificate != null) {
				// Replaces the raw card-holder certificate that the wizard may have stored under
				// the same key with a selector built from the selection.
				args.put("decryptorIdentifier",
						X509CertificateSelector.createFrom(certificate));
			}
			return true;
		} else {
			return false;
		}
	}

	public void setHideCardSelectionPreference(
			BooleanPrefValueHolder hideCardSelectionPreference) {
		this.hideCardSelectionPreference = hideCardSelectionPreference;
	}

	@Override
	public void setSkipPage(boolean hidden) {
		// the preference is only attached when a card was detected
		if (hideCardSelectionPreference != null) {
			hideCardSelectionPreference.set(hidden);
		}
		super.setSkipPage(hidden);
	}

	@Override
	protected void syncCertificateList(List<ICardHolderCertificate> certs,
			String msg) {
		// An empty list keeps the caller's message. Otherwise the filtered list is shown with the
		// no-match message, which applies when the filter drops every certificate.
		if (certs.isEmpty()) {
			super.syncCertificateList(certs, msg);
		} else {
			super.syncCertificateList(
					CertificateTools.filterCertificates(certs,
							getCertificateFilter()), getNoCredentialsMessage());
		}
	}

}
