/*
 * Builds display labels for PIN states from a message bundle. It falls back to the package bundle
 * whenever none is passed.
 */
package de.obvara.security.smartcard.common;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageBundle;

public class PinTools {

	private static MessageBundle Msg = PACKAGE.Messages;

	public static String getPinRetriesLabel(IPinInfo info, PinState state) {
		return getPinRetriesLabel(state, Msg);
	}

	public static String getPinRetriesLabel(PinState state, IMessageBundle msg) {
		if (msg == null) {
			msg = Msg;
		}
		String text;
		// Below zero gives the unknown label and zero gives the none label. Any positive count,
		// e.g. 3, is passed as the argument of "PinState.retries.available".
		if (state.getRetries() < 0) {
			text = msg.getString("PinState.retries.unknown");
		} else if (state.getRetries() == 0) {
			text = msg.getString("PinState.retries.none");
		} else {
			text = msg.getString("PinState.retries.available", state.getRetries());
		}
		return text;
	}

	public static String getPinStateLabel(IPinInfo pinInfo, PinState pinState,
			IPinInfo pinResetInfo, PinState pinResetState) {
		return getPinStateLabel(pinInfo, pinState, pinResetInfo, pinResetState, Msg);
	}

	public static String getPinStateLabel(IPinInfo pinInfo, PinState pinState,
			IPinInfo pinResetInfo, PinState pinResetState, IMessageBundle msg) {
		if (msg == null) {
			msg = Msg;
		}
		// Purpose stays "reset-none" unless both reset info and reset state are given, and
		// verifiable wins over initializable. Example: an active PIN with a verifiable reset PIN
		// gives the key "PinState.active.reset-verifiable.label", and a null pinState uses
		// "unknown" in place of the id.
		String purpose = "reset-none";
		String pinResetLabel = "";
		if (pinResetInfo != null && pinResetState != null) {
			if (pinResetState.isVerifiable()) {
				purpose = "reset-verifiable";
			} else if (pinResetState.isInitializable()) {
				purpose = "reset-initializable";
			}
			pinResetLabel = pinResetInfo.getLabel();
		}
		String pinStateId = pinState == null ? "unknown" : pinState.getId();
		return msg.getString("PinState." + pinStateId + "." + purpose + ".label",
				pinInfo.getLabel(), pinResetLabel);
	}
}
