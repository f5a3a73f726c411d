package de.obvara.platform.launch;

/**
 * The launcher when the program was started without a native launcher (plain java): there is no
 * splash to hide and no second start is forwarded.
 */
public class LauncherNone implements ILauncher {

	public void hideSplash() {
		// no launcher, hence no splash screen
	}

	@Override
	public String toString() {
		return "no launcher"; //$NON-NLS-1$
	}
}
