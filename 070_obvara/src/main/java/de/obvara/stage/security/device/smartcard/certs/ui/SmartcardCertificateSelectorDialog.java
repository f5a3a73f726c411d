/*
 * Dialog that edits an X509CertificateSelector through an embedded
 * SmartcardCertificateSelectorViewer. The selector set by the caller is pushed into the viewer
 * once the dialog area exists, or immediately if the shell is already open. OK is refused, with an
 * error report, while the viewer reports its input as invalid.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to enter data interactively.
 */
public class SmartcardCertificateSelectorDialog extends Dialog {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Null until createDialogArea runs; updateView only reaches it after the shell exists.
	 */
	private SmartcardCertificateSelectorViewer cCertificateSelector;

	private X509CertificateSelector selector;

	public SmartcardCertificateSelectorDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	public SmartcardCertificateSelectorDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Configure the shell in SWT standard way.
	 * 
	 * @param newShell
	 *            the shell to be configured
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString("SmartcardCertificateSelectorDialog.title"));
		newShell.setMinimumSize(400, 200);
		SWTTools.configureShell(newShell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		cCertificateSelector = new SmartcardCertificateSelectorViewer(composite, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		layoutData.widthHint = 400;
		cCertificateSelector.getControl().setLayoutData(layoutData);
		// Loads any selector set before opening, since setSelector could not reach the viewer
		// then.
		updateView();
		return composite;
	}

	public X509CertificateSelector getSelector() {
		return selector;
	}

	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		if (!cCertificateSelector.isValid()) {
			// The error is reported and the method returns before super.okPressed, so the dialog
			// stays open for correction.
			Reporter.get().reportError("Fehler", "Die eingegebenen Daten sind nicht korrekt", null, 0);
			return;
		}
		super.okPressed();
	}

	public void setSelector(X509CertificateSelector selector) {
		this.selector = selector;
		// Before the dialog is open this only stores the value; updateView returns early and
		// createDialogArea fills the viewer later.
		updateView();
	}

	protected void updateModel() {
	}

	protected void updateView() {
		// Without a live shell there is no viewer to update yet, or the dialog is already closed.
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		cCertificateSelector.setValue(getSelector());
	}

}
