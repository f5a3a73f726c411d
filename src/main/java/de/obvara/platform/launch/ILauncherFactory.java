package de.obvara.platform.launch;

/**
 * Creates the launcher for a program.
 */
public interface ILauncherFactory {

	public ILauncher createLauncher(ILaunchSupport launchSupport);
}
