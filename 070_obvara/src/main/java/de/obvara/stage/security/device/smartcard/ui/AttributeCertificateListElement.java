/*
 * List element for an attribute certificate. It reuses the certificate list element layout from
 * its base class and then appends two labels: a usage caption followed by a colon, and a type
 * caption.
 */
package de.obvara.stage.security.device.smartcard.ui;

import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.swt.CertificateListElementComposite;
import de.obvara.tools.message.MessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Custom control showing specific information on a certificate contained in a
 * certificate list.
 * 
 * 
 */
public class AttributeCertificateListElement extends
		CertificateListElementComposite {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public AttributeCertificateListElement(Composite parent, int style,
			IX509AttributeCertificate certificate) {
		super(parent, style, certificate);
	}

	@Override
	public IX509AttributeCertificate getCertificate() {
		// The constructor takes an IX509AttributeCertificate, which this cast relies on.
		return (IX509AttributeCertificate) super.getCertificate();
	}

	@Override
	protected void initialize() {
		// The base layout is built first, so these labels follow its content in the grid.
		super.initialize();
		{
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			String str = Msg.getString("AttributeCertificateListElement.UsageLabel"); //$NON-NLS-1$
			label.setText(str + ":");
		}
		{
			Label label = new Label(this, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
			label.setText(Msg
					.getString("AttributeCertificateListElement.TypeLabel")); //$NON-NLS-1$
		}
	}
}
