/*
 * Wizard page that shows the certificates of the card the wizard is connected to.
 * createControlBody builds an info label above a bordered certificates viewer that fills the rest
 * of the page. Each time the page becomes visible, the viewer is given the wizard's current card
 * connection.
 */
package de.obvara.stage.security.smartcard.renvetro;

import de.obvara.stage.security.device.smartcard.info.SmartcardCertificatesViewer;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CertificatePage  extends CommonActivationWizardPage {

	private static final MessageBundle Msg = PACKAGE.Messages;
	
	private SmartcardCertificatesViewer cCertificates;
	

	protected CertificatePage() {
		super("CertificatePage");
		
		setTitle(Msg.getString("CertificatePage.Title")); //$NON-NLS-1$
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite panel = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout,false);
		panel.setLayout(layout);
		
		Label info = new Label(panel, SWT.WRAP);
		GridLayoutTools.applyHorizontalFill(info);
		info.setText(Msg.getString("CertificatePage.info")); //$NON-NLS-1$
		
		cCertificates = new SmartcardCertificatesViewer(panel, SWT.BORDER);
		GridData certificatesGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		cCertificates.getControl().setLayoutData(certificatesGridData);
		
		return panel;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		
		cCertificates.setValue(getWizard().getCardConnection());
	}

}
