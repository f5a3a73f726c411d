/*
 * Reset page for the PIN whose id equals one of two fixed strings.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.message.MessageBundle;

public class SigGPIN2Page extends CommonPINResetPage {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public SigGPIN2Page() {
		super("SigGPIN2Page");
		setTitle(Msg.getString("SigGPIN2Page.Title"));
	}

	/**
	 * Exact, case-sensitive match; a null id matches neither string.
	 */
	@Override
	protected boolean acceptPin(IPinInfo pinInfo) {
		return "PIN2.QES".equals(pinInfo.getId()) || "PIN.CH.QES2".equals(pinInfo.getId());
	}

}
