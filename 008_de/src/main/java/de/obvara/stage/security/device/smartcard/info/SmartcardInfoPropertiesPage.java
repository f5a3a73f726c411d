/*
 * Properties page for a card connection that shows an info viewer with a preferred size and hands
 * it the page's object once the viewer is the page control. getCardSerial reads the serial number
 * through the card product's state application and returns an empty string when the card
 * application fails.
 */
package de.obvara.stage.security.device.smartcard.info;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.smartcard.app.common.ICardStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.MessageBundle;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SmartcardInfoPropertiesPage extends CommonPropertiesPage<ICardConnection> {
	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = PACKAGE.Log;

	private SmartcardInfoViewer cInfo;

	public SmartcardInfoPropertiesPage() {
		super();
		setLabel(Msg.getString("SmartcardInfoPropertiesPage.title"));
	}

	protected void createControl(Composite parent) {
		cInfo = new SmartcardInfoViewer(parent, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The hints give a preferred size of 500 wide by 200 high, while the fill and grab flags
		// still let the viewer grow both ways.
		data.widthHint = 500;
		data.heightHint = 200;
		cInfo.getControl().setLayoutData(data);

		setControl(cInfo.getControl());
		cInfo.setValue(getObject());
	}

	@SuppressWarnings("unused")
	protected String getCardSerial(ICardConnection cardConnection) {
		try {
			ICardStateApplication cardAppState;
			// Same lookup as SmartcardInfoViewer.getCardSerial: the connection's card product
			// creates its state application, and that application's serial number is returned.
			cardAppState = (ICardStateApplication) CardProductTools
					.getCardProduct(cardConnection)
					.createCardApplication(cardConnection,
							ICardStateApplication.class);
			return cardAppState.getSerialNumber();
		} catch (CardApplicationException e) {
			return "";
		}
	}

}
