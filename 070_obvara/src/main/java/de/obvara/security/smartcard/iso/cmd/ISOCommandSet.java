/*
 * Keeps one instance of each ISO command, keyed by the interface that its getCommandType returns,
 * so callers look a command up by interface and not by class. The constructor registers the
 * standard set, and registerCommand can add or replace entries afterwards.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.model.ICommand;

import java.util.HashMap;
import java.util.Map;

/**
 * The set of ISO commands, accessible by their command type.
 * 
 */
public class ISOCommandSet {
	/**
	 * Keys are command types, so a second command with the same type replaces the first.
	 */
	private final Map<Class, ICommand> commands = new HashMap<Class, ICommand>();

	public ISOCommandSet() {
		super();

		registerCommand(new ISOCmdChangeReferenceData());
		registerCommand(new ISOCmdExternalAuthenticate());
		registerCommand(new ISOCmdGetChallenge());
		registerCommand(new ISOCmdInternalAuthenticate());
		registerCommand(new ISOCmdManageSecurityEnvironment());
		registerCommand(new ISOCmdPerformSecurityOperation());
		registerCommand(new ISOCmdReadBinary());
		registerCommand(new ISOCmdReadRecord());
		registerCommand(new ISOCmdResetRetryCounter());
		registerCommand(new ISOCmdSelect());
		registerCommand(new ISOCmdVerify());
		registerCommand(new ISOCmdCreate());
		registerCommand(new ISOCmdAppendRecord());
	}

	@SuppressWarnings("unchecked")
	public <T extends ICommand> T getCommand(Class<T> cls) {
		// Returns null for a type that was never registered; the cast depends on each command
		// being stored under an interface it implements.
		return (T) commands.get(cls);
	}

	public void registerCommand(ICommand cmd) {
		commands.put(cmd.getCommandType(), cmd);
	}
}
