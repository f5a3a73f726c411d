/*
 * Card operating system whose commands come from this package's CommandSet instead of a plain
 * ISOCommandSet, and is shown as "NPa OS".
 */
package de.obvara.security.smartcard.os.npa;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;
import de.obvara.security.smartcard.model.CommonCardOperatingSystem;

public class NPaCardOperatingSystem extends CommonCardOperatingSystem {

	@Override
	protected ISOCommandSet createCommandSet() {
		return new CommandSet();
	}

	@Override
	public String getName() {
		return "NPa OS";
	}
}
