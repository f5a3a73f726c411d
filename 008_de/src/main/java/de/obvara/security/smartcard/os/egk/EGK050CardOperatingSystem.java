/*
 * Card OS proxy for eGK 0.5.x cards that uses the plain ISO command set unchanged and reports a
 * fixed display name.
 */
package de.obvara.security.smartcard.os.egk;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public class EGK050CardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		return new ISOCommandSet();
	}

	@Override
	public String getName() {
		return "eGK 0.5.x";
	}

}
