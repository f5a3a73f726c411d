/*
 * Wizard page that only shows one wrapping text from the package bundle in a one-column panel. It
 * keeps no state and takes no actions of its own.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class IntroductionPage extends CommonActivationWizardPage{

	private static final MessageBundle Msg = PACKAGE.Messages;
	
	public static final String PAGENAME = "IntroductionPage"; //$NON-NLS-1$

	protected IntroductionPage() {
		super(PAGENAME);
		
		setTitle(Msg.getString("IntroductionPage.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite panel = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(1, false); 
		SWTTools.configureLayout(layout,false);
		panel.setLayout(layout);
		
		Label info = new Label(panel, SWT.WRAP);
		// Left-aligned and vertically centred; the label takes extra horizontal space but no extra
		// vertical space.
		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		info.setLayoutData(gd);
		info.setText(Msg.getString("IntroductionPage.info")); //$NON-NLS-1$

		return panel;
	}

}
