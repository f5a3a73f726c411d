/*
 * Starcos system that uses CommandSet32 and is named "Starcos 3.2".
 */
package de.obvara.security.smartcard.os.starcos;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

public class Starcos32CardOperatingSystem extends StarcosCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet32();
	}

	@Override
	public String getName() {
		return "Starcos 3.2";
	}

}
