/*
 * Opens the smartcard credential management dialog over the shell that
 * SWTStageTools.getParentShellOrDefault supplies.
 */
package de.obvara.stage.security.device.smartcard.credential;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.stage.security.device.smartcard.credential.ui.SmartcardCredentialManagementDialog;
import de.obvara.tools.action.Action;
import de.obvara.tools.functor.FunctorInvocationException;
import de.obvara.tools.functor.IFunctorCall;

/**
 * This action triggers the credential management.
 */
public class CredentialManagementAction extends Action {

	/** 
	 * Opens management dialog for the credentials.
	 */
	public Object perform(IFunctorCall call) throws FunctorInvocationException {
		SmartcardCredentialManagementDialog dialog = new SmartcardCredentialManagementDialog(SWTStageTools.getParentShellOrDefault());
		// perform returns null after open returns; nothing from the dialog is passed back to the
		// caller.
		dialog.open();
		return null;
	}

}
