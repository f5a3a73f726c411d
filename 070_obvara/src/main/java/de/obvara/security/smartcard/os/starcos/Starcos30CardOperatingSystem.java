/*
 * Starcos system that uses CommandSet30 and is named "Starcos 3.0".
 */
package de.obvara.security.smartcard.os.starcos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class Starcos30CardOperatingSystem extends StarcosCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet30();
	}

	@Override
	public String getName() {
		return "Starcos 3.0";
	}

}
