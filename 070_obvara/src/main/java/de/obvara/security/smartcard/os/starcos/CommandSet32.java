/*
 * ISO command set for Starcos 3.2 and 3.4. The base constructor runs first, then change reference
 * data with explicit mode turned off is registered.
 */
package de.obvara.security.smartcard.os.starcos;

import de.obvara.security.smartcard.iso.cmd.ISOCmdChangeReferenceData;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class CommandSet32 extends ISOCommandSet {

	public CommandSet32() {
		super();
		// starcos 3.2 does not support explicit mode
		ISOCmdChangeReferenceData changeReference = new ISOCmdChangeReferenceData();
		changeReference.setExplicitModeSupported(false);
		registerCommand(changeReference);
	}
}
