/*
 * Extends the certificate list entry with one more row showing the usage label of a certificate
 * that carries a public key.
 */
package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.message.MessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PublicKeyCertificateListElementComposite extends
		CertificateListElementComposite {

	static private final MessageBundle Msg = PACKAGE.Messages;

	public PublicKeyCertificateListElementComposite(Composite parent,
			int style, IX509PublicKeyCertificate certificate) {
		super(parent, style, certificate);
	}

	public IX509PublicKeyCertificate getPublicKeyCertificate() {
		return (IX509PublicKeyCertificate) getCertificate();
	}

	@Override
	protected void initialize() {
		// Runs from the base constructor, so the usage row comes after all base rows;
		// getPublicKeyCertificate works there because the base stores the certificate before
		// calling initialize.
		super.initialize();
		String usageLabel = getPublicKeyCertificate()
				.getCertificateUsage().getLabel();
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		String key = Msg.getString("PublicKeyCertificateListElementComposite.UsageLabel");
		label.setText(key + ":");
		Label labelValue = new Label(this, SWT.NONE);
		labelValue.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		labelValue.setText(usageLabel);
	}

}
