/*
 * Wizard that sets up smartcard decryption. On start it adds the certificate selection page and
 * tries to detect a matching decryption certificate in advance. A hit fills the
 * "decryptorIdentifier", "cardTerminal" and "certificateSubjectName" args, which the summary
 * shows; the first two are also read by SmartcardDecryptor. A miss forces the page to be shown.
 * The certificate filter comes from the "certificateFilter" arg and is shared with the selection
 * page, which asks the wizard for it.
 */
package de.obvara.stage.security.device.smartcard.decryption.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.preferences.BooleanPrefValueHolder;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.string.StringTools;

public class SmartcardDecryptorWizard extends CommonWizard {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * The selection page's hide holder reads this key with a default of false, and the preference
	 * page writes it.
	 */
	public static final String PREF_DLG_TOGGLE_HIDE_CARD_SELECTION = "dlgToggleHideCardSelection"; //$NON-NLS-1$

	/**
	 * @param factory
	 */
	public SmartcardDecryptorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	protected void addSmartcardPage() {
		DecryptorCertificatePage certificatePage = new DecryptorCertificatePage();
		addPage(certificatePage);
		IPreferences prefs = PreferencesFactory
				.get()
				.getRoot()
				.node("/com.rentatix.prefs.security.crypt.wizard/encryption/common");//$NON-NLS-1$
		certificatePage
				.setHideCardSelectionPreference(new BooleanPrefValueHolder(
						prefs,
						PREF_DLG_TOGGLE_HIDE_CARD_SELECTION, false));
		// No card terminal is added to this detector, unlike the one in SmartcardDecryptor; only
		// the shared filter narrows the search.
		CardHolderCertificateDetector<CardHolderCertificateDetector.Result<IDecryptApplication>, IDecryptApplication> finder = new CardHolderCertificateDetector<>(
				IDecryptApplication.class);
		finder.setCertificateFilter(getCertificateFilter());
		CardHolderCertificateDetector.Result<IDecryptApplication> result = finder.findFirst();
		// Without a detected certificate the page is shown even when the hide preference is set,
		// because isSkipPage checks showAnyway first.
		if (result == null) {
			certificatePage.setShowAnyway(true);
		} else {
			getArgs().put("decryptorIdentifier", //$NON-NLS-1$
					result.getCardHolderCertificate());
			IDecryptApplication app = (IDecryptApplication) result
					.getApplication();
			String cardReaderName = app.getCard().getCardTerminal().getName();
			getArgs().put("cardTerminal", cardReaderName); //$NON-NLS-1$
			getArgs().put(
					"certificateSubjectName", //$NON-NLS-1$
					CertificateTools.getSubjectLabel(result
							.getCardHolderCertificate()));
		}
	}

	@Override
	protected String basicGetSummary() {
		StringBuilder summary = new StringBuilder();
		summary.append(super.basicGetSummary());
		// A blank line separates the base summary from the card lines only when the base summary
		// is non-empty. An empty base summary starts directly with the card reader label.
		if (summary.length() > 0) {
			summary.append("\n\n");//$NON-NLS-1$
		}
		String cardTerminal = (String) getArgs().get("cardTerminal");//$NON-NLS-1$
		summary.append(Msg
				.getString("SmartcardDecryptorWizard.SummaryLabelCardReader")); //$NON-NLS-1$
		summary.append(' ');
		summary.append(cardTerminal);
		summary.append(StringTools.LS);
		summary.append(Msg
				.getString("SmartcardDecryptorWizard.SummaryLabelCertificate")); //$NON-NLS-1$
		summary.append(' ');
		summary.append((String) getArgs().get("certificateSubjectName"));//$NON-NLS-1$
		return summary.toString();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addSmartcardPage();
	}

	protected IX509CertificateFilter getCertificateFilter() {
		// Without a "certificateFilter" arg, AllCertificateFilter.UNIQUE is used.
		return (IX509CertificateFilter) ArgTools.getObject(getArgs(),
				"certificateFilter", AllCertificateFilter.UNIQUE); //$NON-NLS-1$
	}

}
