/*
 * Wizard page that lets the user pick a file by typing its path or browsing for it. The page keeps
 * the path in currentPath and is complete only while that path names a regular file. Committing
 * wraps the path in a FileLocator and stores it in the wizard's args; a browse can commit at once.
 */
package com.rentatix.application.wizard;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.locator.FileLocator;

/**
 * A wizard page to choose a file to load: a path field and a browse button with the file filters.
 * Its commit puts the file's locator into the wizard's args (under the locator argument name); with
 * "commit immediately" choosing a file in the dialog commits at once. An existing file is required.
 */
public class LocatorLoadPage extends CommonWizardPage {

	/**
	 * Handed to the file dialog in onBrowse; entries in filterNames pair with these by index.
	 */
	private String[] filterExtensions = new String[0];

	private String[] filterNames = new String[0];

	private String argumentNameLocator = "locator"; //$NON-NLS-1$

	private boolean commitImmediately;

	private Text cPath;

	/**
	 * Kept apart from the text field, so a path set before the control exists is shown once the
	 * control is made.
	 */
	private String currentPath;

	public LocatorLoadPage(String pageName) {
		super(pageName);
		setTitle(getString("LocatorLoadPage.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		cPath = new Text(panel, SWT.BORDER);
		cPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (currentPath != null) {
			cPath.setText(currentPath);
		}
		// Each edit copies the text into currentPath and recomputes completeness.
		cPath.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				currentPath = cPath.getText();
				setPageComplete(isExistingFile());
			}
		});
		Button browse = new Button(panel, SWT.PUSH);
		browse.setText(getString("LocatorLoadPage.Browse")); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onBrowse();
			}
		});
		// The setText above ran before the listener was added, so completeness is first set here.
		setPageComplete(isExistingFile());
		return panel;
	}

	public String getArgumentNameLocator() {
		return argumentNameLocator;
	}

	/**
	 * The path chosen or typed, or null.
	 */
	public String getCurrentPath() {
		return currentPath;
	}

	public boolean isCommitImmediately() {
		return commitImmediately;
	}

	protected boolean isExistingFile() {
		// isFile is false for a directory or for a path that does not exist.
		return currentPath != null && new File(currentPath).isFile();
	}

	protected void onBrowse() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(filterExtensions);
		dialog.setFilterNames(filterNames);
		String path = dialog.open();
		// The dialog returns null when cancelled; the current path then stays.
		if (path == null) {
			return;
		}
		// Changing the field's text here fires its modify listener, which updates completeness.
		setCurrentPath(path);
		if (commitImmediately) {
			// The result is ignored; a failed commit only shows its error message.
			pageCommit();
		}
	}

	@Override
	protected boolean pageCommit() {
		if (!isExistingFile()) {
			setErrorMessage(getString("LocatorLoadPage.NoFile", currentPath)); //$NON-NLS-1$
			return false;
		}
		setErrorMessage(null);
		// Replaces any locator put earlier under the same name.
		getWizard().getArgs().put(argumentNameLocator, new FileLocator(currentPath));
		return true;
	}

	public void setArgumentNameLocator(String argumentNameLocator) {
		this.argumentNameLocator = argumentNameLocator;
	}

	public void setCommitImmediately(boolean commitImmediately) {
		this.commitImmediately = commitImmediately;
	}

	public void setCurrentPath(String path) {
		this.currentPath = path;
		// The equality check skips a setText that would change nothing, and the disposed check
		// covers a page whose control is gone.
		if (cPath != null && !cPath.isDisposed() && !cPath.getText().equals(path)) {
			cPath.setText(path);
		}
	}

	public void setFilterExtensions(String[] filterExtensions) {
		this.filterExtensions = filterExtensions;
	}

	public void setFilterNames(String[] filterNames) {
		this.filterNames = filterNames;
	}
}
