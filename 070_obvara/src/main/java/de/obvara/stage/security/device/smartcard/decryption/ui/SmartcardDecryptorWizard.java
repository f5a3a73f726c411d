/*
 * Wizard that prepares the arguments for a smartcard decryptor. On start it adds a
 * DecryptorCertificatePage and, without naming a terminal, looks for a decrypt certificate that
 * passes the certificateFilter argument. On a hit it fills decryptorIdentifier, cardTerminal and
 * certificateSubjectName in the args, hides the page if the stored preference says so, and gives
 * the preference to the page. The summary is built from cardTerminal and certificateSubjectName,
 * and a CardAuthenticationException anywhere in an exception's chain is handled locally.
 */
package de.obvara.stage.security.device.smartcard.decryption.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.model.app.CardAuthenticationException;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.preferences.BooleanPrefValueHolder;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;

public class SmartcardDecryptorWizard extends CommonWizard {
	private static final MessageBundle Msg = PACKAGE.Messages;
	/**
	 * Preference key shared with SmartcardDecryptionWizardPreferencePage.
	 */
	public static final String PREF_DLG_TOGGLE_HIDE_CARD_SELECTION = "dlgToggleHideCardSelection";

	public SmartcardDecryptorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	protected void addSmartcardPage() {
		DecryptorCertificatePage page = new DecryptorCertificatePage();
		addPage(page);
		IPreferences preferences = PreferencesFactory.get().getRoot()
				.node("/com.rentatix.prefs.security.crypt.wizard/encryption/common");
		// Defaults to false, so the page is shown until the user opts to hide it.
		BooleanPrefValueHolder hidePageValueHolder = new BooleanPrefValueHolder(
				preferences, PREF_DLG_TOGGLE_HIDE_CARD_SELECTION, false);

		CardHolderCertificateDetector detector = new CardHolderCertificateDetector(
				IDecryptApplication.class);
		// The page filters its list through this same getCertificateFilter.
		detector.setCertificateFilter(getCertificateFilter());
		CardHolderCertificateDetector.Result result = detector.findFirst();
		if (result != null) {
			// Stored as the raw card-holder certificate; committing the page with a selection
			// replaces it with an X509CertificateSelector.
			getArgs().put("decryptorIdentifier",
					result.getCardHolderCertificate());
			String cardTerminalName = result.getApplication().getCard()
					.getCardTerminal().getName();
			getArgs().put("cardTerminal", cardTerminalName);
			getArgs().put("certificateSubjectName",
					CertificateTools.getSubjectLabel(result
							.getCardHolderCertificate()));
			// Hiding only happens after a detection, when the args the page would supply are
			// already filled.
			if (hidePageValueHolder.get()) {
				page.setHidden(true);
			}
			// Without a detection the page gets no preference, so its isSkipPage returns false and
			// setSkipPage stores nothing.
			page.setHideCardSelectionPreference(hidePageValueHolder);
		}
	}

	@Override
	protected boolean basicCanHandleLocal(Exception t) {
		if (ExceptionTools.isInChain(t, CardAuthenticationException.class)) {
			return true;
		}
		return super.basicCanHandleLocal(t);
	}

	@Override
	protected String basicGetSummary() {
		StringBuilder sb = new StringBuilder();
		// A missing key appears as the text null after its label, because StringBuilder.append
		// writes a null String that way.
		String cardTerminal = (String) getArgs().get("cardTerminal");
		sb.append(Msg.getString("SmartcardDecryptorWizard.SummaryLabelCardReader"));
		sb.append(' ');
		sb.append(cardTerminal);
		sb.append(System.getProperty("line.separator"));
		sb.append(Msg.getString("SmartcardDecryptorWizard.SummaryLabelCertificate"));
		sb.append(' ');
		sb.append((String) getArgs().get("certificateSubjectName"));
		return sb.toString();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addSmartcardPage();
	}

	protected IX509CertificateFilter getCertificateFilter() {
		// Falls back to AllCertificateFilter.UNIQUE when the args hold no certificateFilter.
		return (IX509CertificateFilter) ArgTools.getObject(getArgs(), "certificateFilter",
				AllCertificateFilter.UNIQUE);
	}

}
