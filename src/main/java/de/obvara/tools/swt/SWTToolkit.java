package de.obvara.tools.swt;

import org.eclipse.swt.widgets.Display;

import de.obvara.tools.ui.toolkit.IToolkit;

/**
 * The toolkit of an SWT desktop program: tasks run on the display's UI thread, and a user can be
 * asked.
 */
public class SWTToolkit implements IToolkit {

	private final Display display;

	public SWTToolkit(Display display) {
		this.display = display;
	}

	public Display getDisplay() {
		return display;
	}

	protected boolean isUIThread() {
		return display.getThread() == Thread.currentThread();
	}

	public void invokeLater(Runnable runnable) {
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(runnable);
	}

	public void invokeNow(Runnable runnable) {
		if (isUIThread()) {
			runnable.run();
		} else if (!display.isDisposed()) {
			display.syncExec(runnable);
		}
	}

	public void invokeUpdate(Runnable runnable) {
		if (isUIThread()) {
			runnable.run();
		} else {
			invokeLater(runnable);
		}
	}

	public boolean isSilent() {
		return false;
	}
}
