/*
 * Picks a launcher by loading and trying one factory by class name for exe4j, then another for
 * native C, and falls back to a LauncherNone. Each factory's own createLauncher builds the result,
 * and the choice is logged before returning.
 */
package de.obvara.platform.launch;

import de.obvara.tools.logging.LogTools;
import de.obvara.tools.reflect.ObjectTools;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonLauncherFactory implements ILauncherFactory {

	private static final Logger Log = LogTools.getLogger(CommonLauncherFactory.class);

	public CommonLauncherFactory() {
	}

	public ILauncher createLauncher(ILaunchSupport launchSupport) {
		ILauncher launcher;
		// Any Throwable, including a missing class or a linkage error, moves on to the next
		// candidate.
		try {
			launcher = ((ILauncherFactory) ObjectTools.createObject("de.obvara.platform.launch.exe4j.LauncherFactoryExe4j",
					ILauncherFactory.class, null)).createLauncher(launchSupport);
		} catch (Throwable e) {
			try {
				launcher = ((ILauncherFactory) ObjectTools
						.createObject("de.obvara.platform.launch.nativec.LauncherFactoryNativeC",
								ILauncherFactory.class, null)).createLauncher(launchSupport);
			} catch (Throwable e1) {
				// Reached when the native C factory fails for any reason.
				launcher = createLauncherNone(launchSupport);
			}
		}
		Log.log(Level.FINE, "ILauncher " + launcher + " created");
		return launcher;
	}

	/**
	 * Protected so subclasses can supply a different last-resort launcher.
	 */
	protected ILauncher createLauncherNone(ILaunchSupport launchSupport) {
		return new LauncherNone();
	}

}
