/*
 * Extends the certificate list entry with one more row showing the public-key certificate's usage
 * label, placed after all the rows the base class adds.
 */
package de.obvara.security.certificate.swt;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.message.MessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A predefined layout for an {@link IX509PublicKeyCertificate} as object data.
 * 
 */
public class PublicKeyCertificateListElementComposite extends CertificateListElementComposite {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public PublicKeyCertificateListElementComposite(Composite parent, int style,
			IX509PublicKeyCertificate certificate) {
		super(parent, style, certificate);
	}

	public IX509PublicKeyCertificate getPublicKeyCertificate() {
		// The cast holds because the only constructor accepts an IX509PublicKeyCertificate.
		return (IX509PublicKeyCertificate) getCertificate();
	}

	@Override
	protected void initialize() {
		// This runs from the base constructor, so this subclass's instance fields are not yet
		// initialized; only the static Msg and the certificate stored by the base class are used.
		super.initialize();
		String usageLabel = getPublicKeyCertificate().getCertificateUsage().getLabel();
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		String usage = Msg.getString("PublicKeyCertificateListElementComposite.UsageLabel",
				new Object[] {});
		label.setText(usage + ":");
		label = new Label(this, SWT.NONE);
		// Like the serial number value, this cell does not grab horizontal space.
		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, false, false));
		label.setText(usageLabel);
	}
}
