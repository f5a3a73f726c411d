package com.rentatix.claptz.common.ui;

import de.obvara.tools.ui.toolkit.IToolkit;

/**
 * The claptz host's access to the toolkit; the host and the base library share one,
 * {@link de.obvara.tools.ui.Toolkit}.
 */
public class Toolkit {

	static public IToolkit get() {
		return de.obvara.tools.ui.Toolkit.get();
	}

	private Toolkit() {
	}
}
