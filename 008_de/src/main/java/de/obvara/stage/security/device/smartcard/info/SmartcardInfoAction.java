/*
 * Menu action that is always enabled and never checked. Performing it opens a modal smartcard
 * information dialog with no parent component and returns null.
 */
package de.obvara.stage.security.device.smartcard.info;

import com.rentatix.claptz.common.properties.IPropertiesDialog;

import de.obvara.tools.action.Action;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.MessageBundle;

public class SmartcardInfoAction extends Action {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public boolean isChecked(IFunctorCall functorCall) {
		return false;
	}

	public boolean isEnabled(IFunctorCall functorCall) {
		return true;
	}

	public Object perform(IFunctorCall functorCall) {
		openDialog();
		return null;
	}

	protected void openDialog() {
		IPropertiesDialog dialog = new SmartcardInfoDialog(null, true);
		dialog.open();
	}
}
