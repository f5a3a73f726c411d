/*
 * Base for pages that initialize one PIN. The panel shows initializer instructions while the PIN
 * state is initializable, a success note once it is changeable, and a failure note otherwise. Next
 * runs the initializer only in the first case.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.stage.security.device.smartcard.tools.ui.CredentialInitializerInstructionsViewer;
import de.obvara.tools.message.MessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public abstract class CommonPINInitPage extends CommonPINPage {

	@SuppressWarnings("unused")
	private static final MessageBundle Msg = PACKAGE.Messages;
	
	protected CommonPINInitPage(String pageName) {
		super(pageName);
	}

	/**
	 * There is nothing to do unless the PIN is initializable, so Next passes straight on.
	 */
	@Override
	protected boolean executeDo() throws Exception {
		if (getPinState().isInitializable()) {
			return initializePin();
		}
		return true;
	}

	/**
	 * Incomplete when no matching PIN was found or when the PIN is neither initializable nor
	 * changeable.
	 */
	@Override
	public boolean isPageComplete() {
		if (getPinInfo() == null) {
			return false;
		}
		return (getPinState().isInitializable()) || (getPinState().isChangeable());
	}

	@Override
	protected void updatePanel(Composite panel) {
		if (getPinState().isInitializable()) {
			CredentialInitializerInstructionsViewer cInstructions = new CredentialInitializerInstructionsViewer(panel, SWT.NULL, getMessageBundle());
			GridData grids = new GridData(SWT.FILL, SWT.FILL, true, true);
			cInstructions.getControl().setLayoutData(grids);
			cInstructions.setValue(getPinInfo());
		} else if (getPinState().isChangeable()) {
			showMessage(getString("CommonPINPage.PINInitialized", getPinLabel()), "icons/success");
		} else {
			showMessage(getString("CommonPINPage.PINNotInitializable", getPinLabel()), "icons/failure");
		}		
	}
	
}
