package com.rentatix.claptz.tools.ui.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * SWT helpers of the claptz host.
 */
public class SWTStageTools {

	/**
	 * Gives the control a popup menu that is emptied and filled anew by the customizer each time it
	 * is shown.
	 */
	static public Menu createDynamicPopupMenu(Control control, final IMenuCustomizer customizer) {
		final Menu menu = new Menu(control.getShell(), SWT.POP_UP);
		menu.addMenuListener(new MenuAdapter() {
			public void menuShown(MenuEvent e) {
				for (MenuItem item : menu.getItems()) {
					item.dispose();
				}
				customizer.customizeMenu(menu);
			}
		});
		control.setMenu(menu);
		return menu;
	}

	/**
	 * The shell to parent a dialog to: the active shell of the stage, else its first open shell,
	 * else a new (invisible) shell.
	 */
	static public Shell getParentShellOrDefault() {
		Display display = Display.getDefault();
		Shell shell = display.getActiveShell();
		if (shell != null) {
			return shell;
		}
		for (Shell candidate : display.getShells()) {
			if (!candidate.isDisposed() && candidate.isVisible()) {
				return candidate;
			}
		}
		return new Shell(display);
	}

	private SWTStageTools() {
	}
}
