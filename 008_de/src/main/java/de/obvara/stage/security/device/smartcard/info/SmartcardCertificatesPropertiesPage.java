/*
 * Wraps a certificate viewer as a properties page for a card connection, labelled from the message
 * bundle. When the page control is built, the viewer fills the parent, becomes the page control
 * and receives the page's object, from which it reads and lists the card's certificates.
 */
package de.obvara.stage.security.device.smartcard.info;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.tools.message.MessageBundle;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SmartcardCertificatesPropertiesPage extends CommonPropertiesPage<ICardConnection> {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = PACKAGE.Log;

	private SmartcardCertificatesViewer cCertificates;

	public SmartcardCertificatesPropertiesPage() {
		super();
		setLabel(Msg.getString("SmartcardCertificatesPropertiesPage.title"));
	}

	protected void createControl(Composite parent) {
		cCertificates = new SmartcardCertificatesViewer(parent, SWT.BORDER);
		// Grab flags on both axes let the certificate list take all the space the page gives it.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		cCertificates.getControl().setLayoutData(data);

		setControl(cCertificates.getControl());
		cCertificates.setValue(getObject());
	}

}
