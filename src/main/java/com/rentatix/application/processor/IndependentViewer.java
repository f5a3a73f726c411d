package com.rentatix.application.processor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.rentatix.claptz.application.ui.ILayoutInfo;
import com.rentatix.claptz.application.ui.TileLayoutInfo;
import com.rentatix.claptz.common.processor.CommonProcessor;
import com.rentatix.claptz.common.processor.IProcessorFactory;
import com.rentatix.claptz.common.ui.IComponent;
import com.rentatix.claptz.common.ui.Toolkit;
import com.rentatix.claptz.common.ui.swt.SWTComponent;

import de.obvara.tools.swt.SWTTools;

/**
 * A viewer that runs as a processor in a window of its own: running it opens a shell, lets the
 * viewer create its component there ({@link #createComponent(IComponent)}) and ends when the window
 * is closed. It needs a user interface; in a silent toolkit it fails.
 */
public abstract class IndependentViewer extends CommonProcessor<Object> {

	private IComponent component;

	public IndependentViewer(IProcessorFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		if (Toolkit.get().isSilent()) {
			throw new IllegalStateException("a viewer needs a user interface"); //$NON-NLS-1$
		}
		Toolkit.get().invokeNow(new Runnable() {
			public void run() {
				Display display = Display.getDefault();
				Shell shell = new Shell(display, SWT.SHELL_TRIM);
				SWTTools.configureShell(shell);
				shell.setText(getLabel() == null ? "" : getLabel()); //$NON-NLS-1$
				shell.setLayout(new GridLayout(1, false));
				createComponent(new SWTComponent(shell));
				shell.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						ok();
					}
				});
				shell.setSize(600, 400);
				shell.open();
			}
		});
	}

	/**
	 * Creates the viewer's component in the parent component and sets it.
	 */
	public abstract void createComponent(IComponent parentComponent);

	public IComponent getComponent() {
		return component;
	}

	/**
	 * The title of the viewer's window.
	 */
	public String getLabel() {
		return getClass().getSimpleName();
	}

	/**
	 * Where the host places the viewer, the centre by default.
	 */
	public ILayoutInfo getLayoutInfo() {
		return new TileLayoutInfo("C"); //$NON-NLS-1$
	}

	protected void setComponent(IComponent component) {
		this.component = component;
	}
}
