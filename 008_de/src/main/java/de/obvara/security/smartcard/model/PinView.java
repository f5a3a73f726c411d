/*
 * Combines a PIN's configuration with its current state and the state of its resetting PIN to
 * decide which operations to offer. Each check has a keyed variant that first looks up a property
 * named after the operation plus the key. When that property holds text, it is parsed as a
 * boolean; when it is absent or empty, the unkeyed rule applies.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.common.PinState;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;

public class PinView {

	private final IPinInfo pinInfo;

	private final PinState pinState;

	private final PinState resettingPinState;

	/**
	 * Only stored and returned here; none of the checks read it.
	 */
	private MessageBundle messageBundle;

	public PinView(IPinInfo pinInfo, PinState pinState,
			PinState resettingPinState) {
		this.pinInfo = pinInfo;
		this.pinState = pinState;
		this.resettingPinState = resettingPinState;
	}

	public MessageBundle getMessageBundle() {
		return messageBundle;
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public PinState getPinState() {
		return pinState;
	}

	public IPinInfo getResettingPinInfo() {
		return pinInfo.getResettingPinInfo();
	}

	public PinState getResettingPinState() {
		return resettingPinState;
	}

	public boolean isChangeable() {
		if (pinInfo.isFixed()) {
			return false;
		}
		// A null state counts as not changeable, as it does in the other checks.
		return (pinState != null) && pinState.isChangeable();
	}

	public boolean isChangeable(String key) {
		if (StringTools.isEmpty(key)) {
			return isChangeable();
		}
		String value = pinInfo.lookupProperty("changeable." + key);
		if (StringTools.isEmpty(value)) {
			return (!pinInfo.isFixed()) && (pinState != null)
					&& pinState.isChangeable();
		}
		// Boolean.parseBoolean yields true only for "true" in any letter case, so for key "admin"
		// a property changeable.admin=yes gives false. A present property also overrides the fixed
		// flag.
		return Boolean.parseBoolean(value);
	}

	public boolean isInitializable() {
		if (pinInfo.isFixed()) {
			return false;
		}
		return (pinState != null) && pinState.isInitializable();
	}

	public boolean isInitializable(String key) {
		if (StringTools.isEmpty(key)) {
			return isInitializable();
		}
		String value = pinInfo.lookupProperty("initializable." + key);
		if (StringTools.isEmpty(value)) {
			return (!pinInfo.isFixed()) && (pinState != null)
					&& pinState.isInitializable();
		}
		return Boolean.parseBoolean(value);
	}

	public boolean isResettable() {
		// A reset needs the PIN's own state to allow it and the resetting PIN to be verifiable;
		// the fixed flag plays no part.
		return (pinState != null) && pinState.isResettable()
				&& (resettingPinState != null) && resettingPinState.isVerifiable();
	}

	public boolean isResettable(String key) {
		if (StringTools.isEmpty(key)) {
			return isResettable();
		}
		String value = pinInfo.lookupProperty("resettable." + key);
		if (StringTools.isEmpty(value)) {
			return (pinState != null) && pinState.isResettable()
					&& (resettingPinState != null)
					&& resettingPinState.isVerifiable();
		}
		return Boolean.parseBoolean(value);
	}

	public boolean isVerifiable() {
		// Verification ignores the fixed flag.
		return (pinState != null) && pinState.isVerifiable();
	}

	public boolean isVerifiable(String key) {
		if (StringTools.isEmpty(key)) {
			return isVerifiable();
		}
		String value = pinInfo.lookupProperty("verifiable." + key);
		if (StringTools.isEmpty(value)) {
			return (pinState != null) && pinState.isVerifiable();
		}
		return Boolean.parseBoolean(value);
	}

	public void setMessageBundle(MessageBundle messageBundle) {
		this.messageBundle = messageBundle;
	}

}
