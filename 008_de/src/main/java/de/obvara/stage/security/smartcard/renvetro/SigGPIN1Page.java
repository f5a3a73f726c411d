/*
 * Initialization page for the PIN whose id equals one of two fixed strings.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.message.MessageBundle;

public class SigGPIN1Page extends CommonPINInitPage {
	
	private static final MessageBundle Msg = PACKAGE.Messages;

	public SigGPIN1Page() {
		super("SigGPIN1Page");
		setTitle(Msg.getString("SigGPIN1Page.Title"));
	}

	/**
	 * Exact, case-sensitive match; a null id matches neither string.
	 */
	@Override
	protected boolean acceptPin(IPinInfo pinInfo) {
		return "PIN1.QES".equals(pinInfo.getId()) || "PIN.CH.QES1".equals(pinInfo.getId());
	}

}
