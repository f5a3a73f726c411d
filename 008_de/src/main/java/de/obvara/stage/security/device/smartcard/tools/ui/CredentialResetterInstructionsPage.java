/*
 * Wizard page that shows how to reset a PIN, using a CredentialResetterInstructionsViewer built
 * with the wizard's message bundle. Each time the page becomes visible the viewer receives the
 * wizard's current PIN entry, so the instructions follow the choice made on an earlier page. Title
 * and description are set only the first time the page is shown, from the PIN label or the literal
 * "PIN" when no entry is chosen.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CredentialResetterInstructionsPage extends
		AbstractSecurityWizardPage<CredentialResetterWizard> {

	public static final String NAME = "CredentialChangerInstructionsPage"; //$NON-NLS-1$

	private CredentialResetterInstructionsViewer cInstructions;

	public CredentialResetterInstructionsPage() {
		super(NAME);
	}

	@Override
	protected Control createControlBodyScrolled(Composite parent) {
		Composite parentComp = new Composite(parent, 0);
		GridLayout compLayout = new GridLayout(1, false);
		GridLayoutTools.configureLayout(compLayout, true);
		parentComp.setLayout(compLayout);

		// The viewer resolves its message keys from the wizard's bundle rather than from the
		// package default.
		cInstructions = new CredentialResetterInstructionsViewer(parentComp, 0,
				getWizard().getMessageBundle());
		GridLayoutTools.applyHorizontalFill(cInstructions.getControl());

		return parentComp;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// Refreshes the instructions on every showing; a null entry yields the simple text.
		cInstructions.setValue(getWizard().getPinInfo());
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();

		// Read once, so a later change of the selected entry does not update the title or
		// description.
		String pinLabel = getWizard().getPinInfo() == null ? "PIN" //$NON-NLS-1$
				: getWizard().getPinInfo().getLabel();

		setTitle(getString("CredentialResetterInstructionsPage.title", //$NON-NLS-1$
				new Object[] { pinLabel }));
		setDescription(getString(
				"CredentialResetterInstructionsPage.description", //$NON-NLS-1$
				new Object[] { pinLabel }));
	}
}
