/*
 * Wizard page that reads a password from a masked field and, on commit, loads the key store chosen
 * earlier in the KeystoreWizard with it. The password is stored as a char array under
 * "storePassword" and the wizard may go on only after a successful load, or when no key store is
 * chosen yet. A failed load shows the exception message as the page error.
 */
package com.rentatix.security.certstore.certs.keystore;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.security.certificate.provider.keystore.IKeyStore;

/**
 * Asks for the key store password and opens the chosen key store with it; the password goes into
 * the args ("storePassword"). A wrong password keeps the user on the page.
 */
public class KeystorePasswordPage extends CommonWizardPage {

	public static final String NAME = "KeystorePassword"; //$NON-NLS-1$

	public static final String ARG_STOREPASSWORD = "storePassword"; //$NON-NLS-1$

	/**
	 * Null until createControlBody has run; in that case commit uses an empty password.
	 */
	private Text cPassword;

	public KeystorePasswordPage() {
		super(NAME);
		setTitle(getString("KeystorePasswordPage.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		Label label = new Label(panel, SWT.NONE);
		label.setText(getString("KeystorePasswordPage.Password")); //$NON-NLS-1$
		cPassword = new Text(panel, SWT.BORDER | SWT.PASSWORD);
		cPassword.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return panel;
	}

	protected KeystoreWizard getKeystoreWizard() {
		// The cast requires the page to sit in a KeystoreWizard; any other wizard gives a
		// ClassCastException.
		return (KeystoreWizard) getWizard();
	}

	@Override
	protected boolean pageCommit() {
		char[] password = cPassword == null ? new char[0] : cPassword.getText().toCharArray();
		IKeyStore keystore = getKeystoreWizard().getFacade();
		// With no key store chosen, the password is stored without any check.
		if (keystore != null) {
			try {
				keystore.load(password);
			} catch (Exception e) {
				setErrorMessage(getString("KeystorePasswordPage.LoadFailed", e.getMessage())); //$NON-NLS-1$
				return false;
			}
		}
		setErrorMessage(null);
		// The same array that was passed to load is stored.
		getWizard().getArgs().put(ARG_STOREPASSWORD, password);
		return true;
	}
}
