/*
 * Starcos 3.4 system that reuses CommandSet32 and is named "Starcos 3.4".
 */
package de.obvara.security.smartcard.os.starcos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class Starcos34CardOperatingSystem extends StarcosCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet32();
	}

	@Override
	public String getName() {
		return "Starcos 3.4";
	}

}
