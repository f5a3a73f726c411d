/*
 * Runs execute when Next is pressed and returns its result. On failure it shows the localized
 * message of the exception's cause, or of the exception itself if the cause is not an Exception,
 * and returns false. pageVisible clears that message.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.tools.message.MessageBundle;

public abstract class CommonExecutionPage extends CommonActivationWizardPage {

	@SuppressWarnings("unused")
	private static final MessageBundle Msg = PACKAGE.Messages;
	
	protected CommonExecutionPage(String pageName) {
		super(pageName);
	}

	protected abstract boolean execute() throws Exception;
	
	@Override
	protected boolean nextPressed() {
		try {
			 return execute();
		} catch (Exception e) {
			Exception e1;
			if (e.getCause() instanceof Exception) {
				e1 = (Exception) e.getCause();
			} else {
				e1 = e;
			}
			setErrorMessage(e1.getLocalizedMessage());
		}
		
		return false;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		setErrorMessage(null);
	}

}
