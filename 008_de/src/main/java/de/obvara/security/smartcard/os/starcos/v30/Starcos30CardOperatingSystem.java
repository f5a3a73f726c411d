/*
 * Starcos 3.0 card OS proxy that keeps the shared Starcos behavior and only swaps in CommandSet30
 * and its own display name.
 */
package de.obvara.security.smartcard.os.starcos.v30;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.os.starcos.StarcosCardOperatingSystem;

/**
 * The proxy class for a Starcos (3.0) card OS.
 * 
 */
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
