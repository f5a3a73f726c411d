/*
 * Base for the activation pages: getWizard narrows the wizard to ActivationWizard and throws
 * ClassCastException for any other wizard, and createControlFooter returns null instead of a
 * footer control.
 */
package de.obvara.stage.security.smartcard.renvetro;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.message.MessageBundle;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class CommonActivationWizardPage extends CommonWizardPage {

	@SuppressWarnings("unused")
	private static final MessageBundle Msg = PACKAGE.Messages;
	
	protected CommonActivationWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public ActivationWizard getWizard() {
		return (ActivationWizard) super.getWizard();
	}

	@Override
	protected Control createControlFooter(Composite parent) {
		return null;
	}

}
