package de.obvara.security.smartcard.os.npa;

import de.obvara.security.smartcard.iso.cmd.ISOCommandSet;

/**
 * The commands of the NPa OS: the ISO set and the NPa's terminate command.
 * 
 */
public class CommandSet extends ISOCommandSet {

	public CommandSet() {
		super();
		registerCommand(new CmdTerminate());
	}
}
