package com.rentatix.security.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.swt.control.VerticallyScrolledComposite;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.stream.StreamTools;

/**
 * Base of the security wizards' pages: works on the args of its wizard W; the body scrolls
 * vertically ({@link #createControlBodyScrolled(Composite)}); {@link #pageVisibleFirstTime()} is
 * called the first time the page is shown.
 */
public abstract class AbstractSecurityWizardPage<W extends CommonWizard> extends CommonWizardPage {

	private boolean shown;

	protected AbstractSecurityWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		VerticallyScrolledComposite scroller = new VerticallyScrolledComposite(parent, SWT.NONE);
		Control content = createControlBodyScrolled(scroller);
		if (content != null) {
			scroller.setContent(content);
			scroller.resizeContent();
		}
		return scroller;
	}

	/**
	 * The content inside the vertical scroller.
	 */
	protected Control createControlBodyScrolled(Composite parent) {
		return new Composite(parent, SWT.NONE);
	}

	/**
	 * The args of the wizard the page belongs to.
	 */
	public IArgs getArgs() {
		return getWizard().getArgs();
	}

	@SuppressWarnings("unchecked")
	@Override
	public W getWizard() {
		return (W) super.getWizard();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		if (!shown) {
			shown = true;
			pageVisibleFirstTime();
		}
	}

	/**
	 * Called when the page is shown for the first time, before it is shown.
	 */
	protected void pageVisibleFirstTime() {
	}

	private boolean mayBeSkipped = true;

	/**
	 * False keeps the page shown even where the wizard skips pages.
	 */
	protected void setMayBeSkipped(boolean mayBeSkipped) {
		this.mayBeSkipped = mayBeSkipped;
	}

	@Override
	public boolean isSkipPage() {
		return mayBeSkipped && super.isSkipPage();
	}

	/**
	 * The image resource beside the page's class; an empty image where the resource is not there.
	 */
	protected org.eclipse.swt.graphics.Image loadImage(String name) {
		java.io.InputStream in = getClass().getResourceAsStream(name);
		if (in == null) {
			return new org.eclipse.swt.graphics.Image(org.eclipse.swt.widgets.Display.getCurrent(), 1, 1);
		}
		try {
			return new org.eclipse.swt.graphics.Image(org.eclipse.swt.widgets.Display.getCurrent(), in);
		} finally {
			StreamTools.close(in);
		}
	}

	/**
	 * A composite in a grid layout of the columns.
	 */
	protected Composite createGridLayoutComposite(Composite parent, int columns, boolean equalWidth) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new org.eclipse.swt.layout.GridLayout(columns, equalWidth));
		return composite;
	}
}
