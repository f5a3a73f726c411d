/*
 * Changes a card PIN. It opens a change-credential application, resolves the PIN info, sets the
 * old and new PINs from "secret" and "newSecret", and optionally applies one value to all PINs. It
 * then reports ok or fail and closes the card connection in every case where an application was
 * opened.
 */
package de.obvara.stage.security.device.smartcard.tools;

import com.rentatix.claptz.common.processor.IProcessorFactory;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.app.common.IChangeCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;

public class CredentialChanger extends CommonCredentialProcessor implements
		ICredentialChanger {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public static boolean isUseSameValueForAllPINs(IArgs args) {
		// Reads the "sameValueForAllCredentials" argument, which defaults to false.
		return ArgTools.getBool(args, "sameValueForAllCredentials", false);
	}

	public CredentialChanger(IProcessorFactory processorFactory) {
		super(processorFactory);
	}

	protected void basicModifyCredential() {
		IChangeCredentialApplication application = null;
		try {
			application = createCardApplication(IChangeCredentialApplication.class);
			IPinInfo pinInfo = getPinInfo(application.getSupportedPinInfos());
			// With no PIN info and no same-value mode, it returns without reporting ok or fail.
			if (pinInfo == null && (!isUseSameValueForAllPINs(getArgs()))) {
				return;
			}
			application.setOldPin(getSecret());
			application.setNewPin(getNewSecret());
			application.setPinInfo(pinInfo);
			application
					.setSameValueForAllPins(isUseSameValueForAllPINs(getArgs()));
			application.changeCredential();
			ok();
		} catch (Exception e) {
			fail(e);
		} finally {
			// Runs after both ok and fail; close errors are ignored so they do not replace the
			// reported result.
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
