/*
 * Abstract base for JavaCard systems: its command set is a fresh ISOCommandSet with the JavaCard
 * CmdSelect registered on it.
 */
package de.obvara.security.smartcard.os.javacard;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public abstract class JavaCardCardOperatingSystem extends
		CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		ISOCommandSet commandSet = new ISOCommandSet();
		commandSet.registerCommand(new CmdSelect());
		return commandSet;
	}
}
