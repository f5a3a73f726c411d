package com.rentatix.claptz.common.wizard.swt;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import de.obvara.tools.jface.ExtendedWizard;
import de.obvara.tools.jface.ExtendedWizardPage;
import de.obvara.tools.message.MessageBundleTools;

/**
 * Base of the claptz wizard pages: the page is a body with an optional footer; it is told when it
 * becomes visible or invisible and commits its input into the wizard's args when the user moves on
 * ({@link #pageCommit()}).
 */
public abstract class CommonWizardPage extends ExtendedWizardPage {

	private boolean shown;

	protected CommonWizardPage(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		panel.setLayout(layout);
		Control body = createControlBody(panel);
		if (body != null) {
			body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		Control footer = createControlFooter(panel);
		if (footer != null) {
			footer.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		}
		setControl(panel);
	}

	/**
	 * The page's content.
	 */
	protected Control createControlBody(Composite parent) {
		return new Composite(parent, SWT.NONE);
	}

	/**
	 * A control below the content, filled by {@link #createControlFooterContent(Composite)}; none
	 * when that adds nothing.
	 */
	protected Control createControlFooter(Composite parent) {
		Composite footer = new Composite(parent, SWT.NONE);
		footer.setLayout(new GridLayout(1, false));
		createControlFooterContent(footer);
		if (footer.getChildren().length == 0) {
			footer.dispose();
			return null;
		}
		return footer;
	}

	/**
	 * Fills the footer below the content; the base adds nothing.
	 */
	protected void createControlFooterContent(Composite composite) {
	}

	@Override
	protected boolean finishPressed() {
		return pageCommit();
	}

	public ExtendedWizard getExtendedWizard() {
		IWizard wizard = super.getWizard();
		return wizard instanceof ExtendedWizard ? (ExtendedWizard) wizard : null;
	}

	/**
	 * The text for the key from the message bundle of the page's package.
	 */
	public String getString(String key, Object... args) {
		return MessageBundleTools.getMessageBundle(getClass()).getString(key, args);
	}

	@Override
	public CommonWizard getWizard() {
		IWizard wizard = super.getWizard();
		return wizard instanceof CommonWizard ? (CommonWizard) wizard : null;
	}

	@Override
	protected boolean nextPressed() {
		return pageCommit();
	}

	/**
	 * Takes the page's input into the wizard's args; false keeps the user on the page.
	 */
	protected boolean pageCommit() {
		return true;
	}

	/**
	 * Called when the page is hidden.
	 */
	protected void pageInvisible() {
	}

	/**
	 * Called when the page is shown.
	 */
	protected void pageVisible() {
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		shown = visible;
		if (visible) {
			pageVisible();
		} else {
			pageInvisible();
		}
	}

	/**
	 * A page shown when its wizard closes is hidden with it.
	 */
	@Override
	public void dispose() {
		if (shown) {
			shown = false;
			pageInvisible();
		}
		super.dispose();
	}
}
