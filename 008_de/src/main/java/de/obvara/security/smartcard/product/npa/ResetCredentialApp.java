/*
 * Resets the retry counter of a PIN over a PACE channel opened with that PIN's resetting PIN info.
 * resetCredential first runs basicBeginTransaction and then basicResetCredentialSpe, and it does
 * so only when SPE is supported.
 */
package de.obvara.security.smartcard.product.npa;

import de.obvara.security.smartcard.app.common.AbstractResetCredentialApp;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.IResettingPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.SpeRequiredException;
import de.obvara.security.smartcard.model.cmd.ICmdResetRetryCounter;
import de.obvara.tools.message.MessageBundle;

public class ResetCredentialApp
		extends AbstractResetCredentialApp {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public ResetCredentialApp(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo[] pinInfos)
			throws CardApplicationException {
		super(cardProduct, connection, pinInfos);
	}

	@Override
	protected void basicBeginTransaction() throws CardApplicationException {
		int chatId = getPinInfo().getChatId();
		// A negative CHAT id marks a PIN that cannot be reset this way, so no channel is
		// attempted.
		if (chatId < 0) {
			throw new CardApplicationException("Reset not supported for "
					+ getPinInfo().getId());
		}
		IResettingPinInfo resettingPinInfo = getPinInfo()
				.getResettingPinInfo();
		// PACE is set up with the resetting PIN info's reference and no PIN value before the base
		// class begins its transaction.
		NPATools.establishPaceChannel(getCardConnection(), resettingPinInfo,
				null, chatId);
		super.basicBeginTransaction();
	}

	@Override
	protected void basicResetCredentialSpe() throws CardApplicationException {
		// The PIN's directory is selected so the reset command's reference is taken within it.
		getFileSystem().selectDf(getPinInfo().getDirectory(), false);
		ICmdResetRetryCounter cmdResetRetryCounter = getCommand(ICmdResetRetryCounter.class);
		sendRequest(cmdResetRetryCounter,
				cmdResetRetryCounter.create(getPinInfo().getReference()));
	}

	@Override
	public void resetCredential() throws CardApplicationException {
		if (isSpeSupported()) {
			basicBeginTransaction();
			basicResetCredentialSpe();
		} else {
			// Without SPE the reset is refused with SpeRequiredException, and no channel is
			// opened.
			throw new SpeRequiredException();
		}
	}
}
