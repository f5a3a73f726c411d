/*
 * Opens the URL given as the "url" argument with the platform's default program.
 */
package de.obvara.launcher.tools;

import de.obvara.tools.functor.IArgs;

import org.eclipse.swt.program.Program;

public class LauncherTools {

	public static final void showHomepage(IArgs args) {
		Program.launch((String) args.get("url"));
	}
}
