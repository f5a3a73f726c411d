/*
 * Preference page with a single checkbox that decides whether the smartcard decryption wizard
 * hides its certificate selection page. The box is loaded from and saved to the key
 * PREF_DLG_TOGGLE_HIDE_CARD_SELECTION. That key lives in the same preferences node that the wizard
 * wraps in a BooleanPrefValueHolder for the selection page.
 */
package de.obvara.stage.security.device.smartcard.decryption.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.PreferencesFactory;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SmartcardDecryptionWizardPreferencePage extends
		CommonPreferencesPage {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private Composite composite;

	private Button btnHideCardSelectionPage;

	public SmartcardDecryptionWizardPreferencePage() {
		super(Msg.getString("SmartcardDecryptionWizardPreferencePage.Title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		btnHideCardSelectionPage = new Button(composite, SWT.CHECK);
		btnHideCardSelectionPage.setLayoutData(new GridData(SWT.BEGINNING,
				SWT.CENTER, false, false));
		btnHideCardSelectionPage.setText(Msg
				.getString("SmartcardDecryptionWizardPreferencePage.HideCardSelectionPage")); //$NON-NLS-1$
		// The initial state mirrors the stored value, so reopening the page shows the current
		// choice.
		btnHideCardSelectionPage.setSelection(getPreferences().getBoolean(
				SmartcardDecryptorWizard.PREF_DLG_TOGGLE_HIDE_CARD_SELECTION));
	}

	/**
	 * This node path must match the one in SmartcardDecryptorWizard.addSmartcardPage, or the
	 * checkbox would not affect the wizard's hide setting.
	 */
	protected IPreferences createPreferences() {
		return PreferencesFactory
				.get()
				.getRoot()
				.node("/com.rentatix.prefs.security.crypt.wizard/encryption/common");//$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		// The value is stored before super.pageCommit runs, so it is written even if the base
		// commit returns false.
		getPreferences().putBoolean(
				SmartcardDecryptorWizard.PREF_DLG_TOGGLE_HIDE_CARD_SELECTION,
				btnHideCardSelectionPage.getSelection());
		return super.pageCommit();
	}
}
