/*
 * Base for pages that reset one PIN. A changeable PIN gets a success note, a resettable one gets
 * the resetter instructions, and any other PIN gets a failure note. Next runs the reset only for a
 * PIN that is resettable but not yet changeable.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.stage.security.device.smartcard.tools.ui.CredentialResetterInstructionsViewer;
import de.obvara.tools.message.MessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public abstract class CommonPINResetPage extends CommonPINPage {

	@SuppressWarnings("unused")
	private static final MessageBundle Msg = PACKAGE.Messages;
	
	protected CommonPINResetPage(String pageName) {
		super(pageName);
	}

	/**
	 * Checking changeable first matches updatePanel, which shows no instructions once the PIN can
	 * be changed.
	 */
	@Override
	protected boolean executeDo() throws Exception {
		if (getPinState().isResettable() && !getPinState().isChangeable()) {
			return resetPin();
		}

		return true;
	}

	/**
	 * Incomplete without a matching PIN, or when the PIN is neither resettable nor changeable.
	 */
	@Override
	public boolean isPageComplete() {
		if (getPinInfo() == null) {
			return false;
		}
		return (getPinState().isResettable()) || (getPinState().isChangeable());
	}

	@Override
	protected void updatePanel(Composite panel) {
		if (getPinState().isChangeable()) {
			showMessage(getString("CommonPINPage.PINInitialized", getPinLabel()), "icons/success");
		} else if (getPinState().isResettable()) {
			CredentialResetterInstructionsViewer cInstructions = new CredentialResetterInstructionsViewer(panel, SWT.NULL, getMessageBundle());
			GridData grids = new GridData(SWT.FILL, SWT.FILL, true, true);
			cInstructions.getControl().setLayoutData(grids);
			cInstructions.setValue(getPinInfo());
		} else {
			showMessage(getString("CommonPINPage.PINNotInitializable", getPinLabel()), "icons/failure");
		}
	}

}
