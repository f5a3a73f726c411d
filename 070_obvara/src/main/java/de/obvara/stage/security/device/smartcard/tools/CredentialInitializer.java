/*
 * Initializes a card PIN. The transport PIN comes from "secret" and the new PIN or PINs from
 * "newSecret". It reports ok or fail and closes the card connection once an application was
 * opened.
 */
package de.obvara.stage.security.device.smartcard.tools;

import com.rentatix.claptz.common.processor.IProcessorFactory;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.app.common.IInitializeCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;

public class CredentialInitializer extends CommonCredentialProcessor
		implements ICredentialInitializer {

	public CredentialInitializer(IProcessorFactory processorFactory) {
		super(processorFactory);
	}

	protected void basicModifyCredential() {
		IInitializeCredentialApplication application = null;
		try {
			application = createCardApplication(IInitializeCredentialApplication.class);
			IPinInfo pinInfo = getPinInfo(application.getSupportedPinInfos());
			// With no matching PIN info, it returns without reporting ok or fail.
			if (pinInfo == null) {
				return;
			}
			application.setTransportPin(getSecret());
			char[][] secrets = getNewSecrets();
			// Zero or one new secret uses setNewPin, with null for none. Several use setNewPins;
			// for example, a list of two strings passes both.
			if (secrets == null || secrets.length <= 1) {
				application.setNewPin(getNewSecret());
			} else {
				application.setNewPins(secrets);
			}
			application.setPinInfo(pinInfo);
			application.initializeCredential();
			ok();
		} catch (Exception e) {
			fail(e);
		} finally {
			if (application != null) {
				try {
					application.getCardConnection().close(0);
				} catch (CardException e) {
					// ignore
				}
			}
		}
	}
}
