/*
 * Builds on the ISO command set by registering a CHANGE REFERENCE DATA command that does not
 * support explicit mode, and the Starcos PERFORM SECURITY OPERATION that chains long decipher
 * requests.
 */
package de.obvara.security.smartcard.os.starcos.v30;

import de.obvara.security.smartcard.iso.cmd.ISOCmdChangeReferenceData;
import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.os.starcos.CmdPerformSecurityOperation;

/**
 * The command set for Starcos (3.0) card OS.
 * 
 */
public class CommandSet30 extends ISOCommandSet {

	public CommandSet30() {
		super();
		ISOCmdChangeReferenceData cmd = new ISOCmdChangeReferenceData();
		// Must be configured before registration, since the set keeps this instance.
		cmd.setExplicitModeSupported(false);
		registerCommand(cmd);
		registerCommand(new CmdPerformSecurityOperation());
	}

}
