/*
 * Reset page for the PIN whose id equals one of two fixed strings.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.message.MessageBundle;

public class GlobalPIN2Page extends CommonPINResetPage {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public GlobalPIN2Page() {
		super("GlobalPIN2Page");
		setTitle(Msg.getString("GlobalPIN2Page.Title"));
	}

	/**
	 * Exact, case-sensitive match; a null id matches neither string.
	 */
	@Override
	protected boolean acceptPin(IPinInfo pinInfo) {
		return "PIN2.Global".equals(pinInfo.getId()) || "PIN.CH.Global2".equals(pinInfo.getId());
	}
}
