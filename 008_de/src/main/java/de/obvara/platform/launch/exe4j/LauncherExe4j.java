/*
 * Connects the launcher to the exe4j Controller. The constructor registers a listener, so each
 * later startup's parameter string is split into arguments and passed to the launch support's
 * relaunch. Exceptions from Controller calls are logged as warnings and never thrown to callers.
 */
package de.obvara.platform.launch.exe4j;

import com.exe4j.Controller;

import de.obvara.platform.launch.ILaunchSupport;
import de.obvara.platform.launch.ILauncher;
import de.obvara.tools.logging.LogTools;
import de.obvara.tools.string.StringTools;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LauncherExe4j implements ILauncher {

	private static final Logger Log = LogTools.getLogger(LauncherExe4j.class);

	private final ILaunchSupport launchSupport;

	/**
	 * Field initializers run before the constructor body, so this listener already exists when it
	 * is registered.
	 */
	private final Controller.StartupListener startupListener = new Controller.StartupListener() {

		public void startupPerformed(String parameters) {
			startAgain(parameters);
		}
	};

	public LauncherExe4j(ILaunchSupport launchSupport) {
		this.launchSupport = launchSupport;
		try {
			Controller.registerStartupListener(startupListener);
		} catch (Exception e) {
			Log.log(Level.WARNING, "error in registerStartupListener", e); //$NON-NLS-1$
		}
	}

	public ILaunchSupport getLaunchSupport() {
		return launchSupport;
	}

	public void hideSplash() {
		try {
			Controller.hide();
		} catch (Exception e) {
			Log.log(Level.WARNING, "error in hideSplash", e); //$NON-NLS-1$
		}

	}

	protected void startAgain(String args) {
		// Without launch support, the startup request is silently dropped.
		if (getLaunchSupport() == null) {
			return;
		}
		// A null parameter string relaunches with an empty argument array rather than failing.
		String[] argv = args == null ? new String[0] : StringTools.parseCommandline(args, (char) 0xFFFF);
		getLaunchSupport().relaunch(argv);
	}

}
