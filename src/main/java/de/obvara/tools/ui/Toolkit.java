package de.obvara.tools.ui;

import de.obvara.tools.ui.toolkit.IToolkit;
import de.obvara.tools.ui.toolkit.SilentToolkit;

/**
 * Access to the program's {@link IToolkit}. A program installs its toolkit at start (the desktop host
 * an SWT one, the servers theirs as a bean); until then a {@link SilentToolkit} is used.
 */
public class Toolkit {

	static private volatile IToolkit toolkit;

	static public IToolkit get() {
		IToolkit result = toolkit;
		if (result == null) {
			synchronized (Toolkit.class) {
				if (toolkit == null) {
					toolkit = new SilentToolkit();
				}
				result = toolkit;
			}
		}
		return result;
	}

	static public void set(IToolkit newToolkit) {
		toolkit = newToolkit;
	}

	private Toolkit() {
	}
}
