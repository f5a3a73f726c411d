/*
 * ISO command set for Starcos 3.0. The base constructor runs first, then change reference data
 * with explicit mode turned off and the Starcos decipher command are registered.
 */
package de.obvara.security.smartcard.os.starcos;

import de.obvara.security.smartcard.iso.cmd.ISOCmdChangeReferenceData;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class CommandSet30 extends ISOCommandSet {

	public CommandSet30() {
		super();
		// starcos 3.0 does not support explicit mode
		ISOCmdChangeReferenceData changeReference = new ISOCmdChangeReferenceData();
		changeReference.setExplicitModeSupported(false);
		registerCommand(changeReference);
		registerCommand(new CmdPerformSecurityOperation());
	}
}
