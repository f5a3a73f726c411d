/*
 * Holds a PIN's info, its state and the state of the PIN that resets it, with no setters. Every
 * capability check returns false when the PIN state is null.
 */
package de.obvara.stage.security.device.smartcard.credential.ui;

import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.IPinInfo;

/**
 * Read-only view on a pin, used by the
 * {@link CredentialListElementComposite}.
 */
public class PinView {

	private final IPinInfo pinInfo;

	private final PinState pinState;

	private final PinState resettingPinState;

	public PinView(IPinInfo pinInfo, PinState pinState,
			PinState resettingPinState) {
		super();
		this.pinInfo = pinInfo;
		this.pinState = pinState;
		this.resettingPinState = resettingPinState;
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public PinState getPinState() {
		return pinState;
	}

	/**
	 * Read through pinInfo on each call rather than stored, so it needs a non-null pinInfo.
	 */
	public IPinInfo getResettingPinInfo() {
		return pinInfo.getResettingPinInfo();
	}

	public PinState getResettingPinState() {
		return resettingPinState;
	}

	public boolean isChangeable() {
		return pinState != null ? pinState.isChangeable() : false;
	}

	public boolean isInitializable() {
		return pinState != null ? pinState.isInitializable() : false;
	}

	/**
	 * True only when this PIN's state allows a reset and the resetting PIN's state exists and is
	 * verifiable. For example, a resettable state with a null resettingPinState gives false.
	 */
	public boolean isResettable() {
		return pinState != null ? (pinState.isResettable() && (resettingPinState != null ? resettingPinState
				.isVerifiable()
				: false))
				: false;
	}

	public boolean isVerifiable() {
		return pinState != null ? pinState.isVerifiable() : false;
	}

}
