package de.obvara.platform.launch;

/**
 * The running program as its launcher sees it: a second start hands its arguments to it.
 */
public interface ILaunchSupport {

	/**
	 * Handles the arguments of a further start of the program (single instance).
	 */
	public void relaunch(String[] args);
}
