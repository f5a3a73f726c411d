/*
 * Wizard with one page that collects the file the certificate is exported to. The page prefills
 * its text field from a "locator" already in the args and offers a save dialog to pick a path. On
 * commit it refuses an empty path and writes a FileLocator for the trimmed path back under
 * "locator". The page is added in basicStart, after the base class has started.
 */
package com.rentatix.security.certificate.export.certificate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;
import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;

/**
 * Asks where to export the certificate (arg "certificate") to; the file goes into the args
 * ("locator") and finishing runs the certificate exporter with them.
 */
public class CertificateExporterWizard extends CommonWizard {

	/**
	 * The page with the target file.
	 */
	static public class TargetPage extends CommonWizardPage {

		/**
		 * Stays null until createControlBody has run; pageCommit checks for that.
		 */
		private Text cPath;

		public TargetPage() {
			super("CertificateExporterTarget"); //$NON-NLS-1$
			setTitle(getString("CertificateExporterWizard.TargetPage.Title")); //$NON-NLS-1$
		}

		@Override
		protected Control createControlBody(Composite parent) {
			Composite panel = new Composite(parent, SWT.NONE);
			panel.setLayout(new GridLayout(2, false));
			cPath = new Text(panel, SWT.BORDER);
			cPath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Only an ILocator prefills the field; any other value or a missing one leaves it
			// empty.
			Object locator = getWizard().getArgs().get("locator"); //$NON-NLS-1$
			if (locator instanceof ILocator) {
				cPath.setText(((ILocator) locator).getPath());
			}
			Button browse = new Button(panel, SWT.PUSH);
			browse.setText(getString("CertificateExporterWizard.Browse")); //$NON-NLS-1$
			browse.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The dialog opens with the current text as file name. Cancelling returns
					// null, which leaves the text unchanged.
					FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
					dialog.setFileName(cPath.getText());
					String path = dialog.open();
					if (path != null) {
						cPath.setText(path);
					}
				}
			});
			return panel;
		}

		@Override
		protected boolean pageCommit() {
			// Trimming makes a path of only blanks count as empty. If the control was never
			// created, the path is empty and the commit fails.
			String path = cPath == null ? "" : cPath.getText().trim(); //$NON-NLS-1$
			if (path.length() == 0) {
				setErrorMessage(getString("CertificateExporterWizard.NoTarget")); //$NON-NLS-1$
				return false;
			}
			setErrorMessage(null);
			// Any earlier locator is overwritten, so the args hold the last committed path.
			getWizard().getArgs().put("locator", new FileLocator(path)); //$NON-NLS-1$
			return true;
		}
	}

	public CertificateExporterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setWindowTitle(getString("CertificateExporterWizard.Title")); //$NON-NLS-1$
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new TargetPage());
	}
}
