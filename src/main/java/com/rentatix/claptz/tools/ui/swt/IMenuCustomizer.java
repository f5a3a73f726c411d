package com.rentatix.claptz.tools.ui.swt;

import org.eclipse.swt.widgets.Menu;

/**
 * Fills a menu each time it is shown.
 */
public interface IMenuCustomizer {

	public void customizeMenu(Menu menu);
}
