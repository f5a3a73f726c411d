package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.model.ICommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for iso7816 command objects.
 * 
 */
public class ISOCommandSet {

	/**
	 * Keyed by each command's getCommandType(), so there is at most one instance per command
	 * interface.
	 */
	private final Map<Class, ICommand> commands = new HashMap<Class, ICommand>();

	/**
	 * Create (and initialize) a new commandset instance.
	 * 
	 * 
	 */
	public ISOCommandSet() {
		super();
		// If two commands report the same type, the one registered later replaces the earlier one.
		registerCommand(new ISOCmdChangeReferenceData());
		registerCommand(new ISOCmdExternalAuthenticate());
		registerCommand(new ISOCmdGeneralAuthenticate());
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
		registerCommand(new ISOCmdUpdateBinary());
	}

	/**
	 * Return a command instance of interface type <code>type</code>. <br>
	 * 
	 * @param type
	 *            The command interface type
	 * @return The instance.
	 */
	public <T extends ICommand> T getCommand(Class<T> type) {
		// Returns null for a type that was never registered. The cast holds only because
		// registerCommand keys each instance by its own type.
		return (T) commands.get(type);
	}

	/**
	 * Register a command instance.
	 * 
	 * 
	 * @param command
	 *            The command, registered under its command type.
	 */
	public void registerCommand(ICommand command) {
		// Replaces any command already registered under the same type, so a caller can swap in a
		// card-specific variant.
		commands.put(command.getCommandType(), command);
	}
}
