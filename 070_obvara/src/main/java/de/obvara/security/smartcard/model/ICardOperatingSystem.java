package de.obvara.security.smartcard.model;

/**
 * The identification of the smart card manufacturer and version of the
 * operating system.
 * 
 */
public interface ICardOperatingSystem {

	/**
	 * A command implementation for a command type.
	 * 
	 * @param <T>
	 * @param c
	 *          See above
	 * 
	 * @return See above
	 */
	public <T extends ICommand> T getCommand(Class<T> c);

	/**
	 * The identifier for the operating system.
	 * 
	 * @return See above.
	 */
	public String getId();

	/**
	 * The manufacturer of this card operating system.
	 * 
	 * @return See above.
	 */
	public String getManufacturer();

	/**
	 * The displayable name for this operating system.
	 * 
	 * @return See above.
	 */
	public String getName();

}
