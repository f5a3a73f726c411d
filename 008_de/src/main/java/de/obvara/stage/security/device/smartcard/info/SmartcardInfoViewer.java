/*
 * Shows a card's issuer, type, operating system and serial number as caption and value label pairs
 * in a two-column grid. basicUpdateView clears all four values when there is no connection.
 * Otherwise it asks the card product for its state application and fills the labels. A
 * CardApplicationException is logged as a warning, and any labels not yet set keep their old text.
 * getCardSerial is a static helper for the serial lookup that yields an empty string on failure.
 */
package de.obvara.stage.security.device.smartcard.info;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardOperatingSystem;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SmartcardInfoViewer extends Viewer<ICardConnection> {
	private static final Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	private Label cIssuer;

	private Label cType;

	private Label cCardSerial;

	private Label cCardOS;

	public SmartcardInfoViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected Control createControl(Composite parent, int style) {
		// Each row is a caption label followed by the value label that basicUpdateView fills, so
		// the two grid columns pair them in creation order.
		Composite composite = new Composite(parent, 0);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		Label l;
		l = new Label(composite, 0);
		l.setText(Msg.getString("SmartcardInfoPropertiesPage.LabelIssuer"));
		cIssuer = new Label(composite, 0);

		l = new Label(composite, 0);
		l.setText(Msg.getString("SmartcardInfoPropertiesPage.LabelType"));
		cType = new Label(composite, 0);

		l = new Label(composite, 0);
		l.setText(Msg.getString("SmartcardInfoPropertiesPage.LabelCardOS"));
		cCardOS = new Label(composite, 0);

		l = new Label(composite, 0);
		l.setText(Msg.getString("SmartcardInfoPropertiesPage.LabelCardSerial"));
		cCardSerial = new Label(composite, 0);

		return composite;
	}

	public Composite getControl() {
		// createControl here returns a Composite, which makes the cast hold.
		return (Composite) super.getControl();
	}

	protected void basicUpdateView() {
		if (getValue() == null) {
			cIssuer.setText(""); //$NON-NLS-1$
			cType.setText(""); //$NON-NLS-1$
			cCardSerial.setText(""); //$NON-NLS-1$
			cCardOS.setText(""); //$NON-NLS-1$

			return;
		}
		try {
			ICardProduct cardProduct = CardProductTools.getCardProduct(getValue());
			// The state application supplies issuer, name and serial, while the operating system
			// name comes from the card product itself.
			ICardStateApplication cardAppState = (ICardStateApplication) cardProduct.createCardApplication(getValue(),
					ICardStateApplication.class);
			cIssuer.setText(cardAppState.getIssuer());
			cType.setText(cardAppState.getName());
			cCardSerial.setText(cardAppState.getSerialNumber());

			ICardOperatingSystem cardOS = cardProduct.getCardOperatingSystem();
			cCardOS.setText(cardOS.getName());

			// The relayout lets the grid resize to the new label texts.
			getControl().layout();
		} catch (CardApplicationException e) {
			Log.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Returns the serial number, or an empty string if creating the state application or reading
	 * from it throws CardApplicationException.
	 */
	public static String getCardSerial(ICardConnection cardConnection) {
		try {
			ICardStateApplication cardAppState;
			cardAppState = (ICardStateApplication) CardProductTools
					.getCardProduct(cardConnection)
					.createCardApplication(cardConnection,
							ICardStateApplication.class);
			return cardAppState.getSerialNumber();
		} catch (CardApplicationException e) {
			return ""; //$NON-NLS-1$
		}
	}
}
