/*
 * Resets a smartcard PIN by means of its resetting PIN. The method opens a card application that
 * supports resetting and picks one of the PIN entries it supports. It then passes the application
 * the resetting secret and the new secret, runs the reset, and reports the outcome through ok or
 * fail. Once the application exists, its card connection is closed on every path.
 */
package de.obvara.stage.security.device.smartcard.tools;

import com.rentatix.claptz.common.processor.IProcessorFactory;

import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.app.common.IResetCredentialApplication;
import de.obvara.security.smartcard.model.IPinInfo;

public class CredentialResetter extends CommonCredentialProcessor implements
		ICredentialResetter {

	public CredentialResetter(IProcessorFactory factory) {
		super(factory);
	}

	@Override
	protected void basicModifyCredential() {
		IResetCredentialApplication application = null;
		try {
			application = createCardApplication(IResetCredentialApplication.class);
			IPinInfo pinInfo = getPinInfo(application.getSupportedPinInfos());
			// When no entry is picked, the method returns without calling ok or fail.
			if (pinInfo == null) {
				return;
			}
			// A PIN with no resetting PIN cannot be reset this way, so this case is reported as a
			// failure before any secret reaches the card.
			if (pinInfo.getResettingPinInfo() == null) {
				fail(new CredentialProcessorException(
						"Referenced credential doesn't have a resetting credential"));
				return;
			}
			application.setPinInfo(pinInfo);
			application.setResettingPin(getSecret());
			application.setNewPin(getNewSecret());
			application.resetCredential();
			ok();
		} catch (Exception e) {
			fail(e);
		} finally {
			if (application != null) {
				try {
					// This close also runs after ok or fail have reported. A CardException from it
					// is swallowed so that it cannot replace the result already reported.
					application.getCardConnection().close(0);
				} catch (CardException e) {
					// ignore
				}
			}
		}
	}
}
