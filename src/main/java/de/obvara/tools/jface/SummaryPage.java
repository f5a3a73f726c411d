package de.obvara.tools.jface;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A page that shows, when it becomes visible, the error the wizard ended with (if any) and the
 * wizard's summary. Used as a wizard's error or result page.
 */
public class SummaryPage extends ExtendedWizardPage {

	private Text text;

	public SummaryPage(String pageName) {
		super(pageName);
		setTitle(PACKAGE.Messages.getString("SummaryPage.Title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(1, false));
		text = new Text(panel, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(panel);
	}

	/**
	 * The root exception's message (if the wizard failed) followed by the wizard's summary.
	 */
	public String getSummary() {
		StringBuilder result = new StringBuilder();
		IWizard wizard = getWizard();
		if (wizard instanceof ExtendedWizard) {
			Exception exception = ((ExtendedWizard) wizard).getRootException();
			if (exception != null) {
				result.append(exception.getMessage() == null ? exception.toString() : exception.getMessage());
			}
		}
		if (wizard instanceof ISummaryProvider) {
			String summary = ((ISummaryProvider) wizard).getSummary();
			if (summary != null && summary.length() > 0) {
				if (result.length() > 0) {
					result.append("\n\n"); //$NON-NLS-1$
				}
				result.append(summary);
			}
		}
		return result.toString();
	}

	public void setVisible(boolean visible) {
		if (visible && text != null && !text.isDisposed()) {
			text.setText(getSummary());
		}
		super.setVisible(visible);
	}
}
