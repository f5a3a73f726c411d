/*
 * Card operating system that uses the plain ISOCommandSet with no commands overridden, and is
 * shown under the name "Generic ISO".
 */
package de.obvara.security.smartcard.os.generic;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public class GenericCardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		return new ISOCommandSet();
	}

	@Override
	public String getName() {
		return "Generic ISO";
	}

}
