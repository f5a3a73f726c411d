package de.obvara.platform.launch;

/**
 * The native launcher the desktop program was started by (exe4j, a native C launcher, or none).
 */
public interface ILauncher {

	/**
	 * Hides the launcher's splash screen once the program's own window is up.
	 */
	public void hideSplash();
}
