/*
 * Represents one card PIN as a credential. It combines the PIN's description (id, label, fixed
 * flag) with the PinState captured at construction. A fixed PIN is never reported as changeable,
 * initializable or resettable, whatever its state says; all other answers come from the stored
 * state.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.common.CommonCredential;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.IPinInfo;

public class SmartcardCredential extends CommonCredential {
	private final IPinInfo pinInfo;

	private final PinState pinState;

	protected SmartcardCredential(SmartcardDevice device, IPinInfo pinInfo,
			PinState pinState) {
		// The PIN id serves as the credential identifier given to the base class, and getName
		// returns the same id.
		super(device, pinInfo.getId());
		this.pinInfo = pinInfo;
		this.pinState = pinState;
	}

	public String getLabel() {
		return getPinInfo().getLabel();
	}

	public String getName() {
		return getPinInfo().getId();
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public ICredential getResettingCredential() {
		return null;
	}

	public int getRetries() {
		return pinState.getRetries();
	}

	public boolean isChangeable() {
		if (pinInfo.isFixed())
			return false;
		return pinState.isChangeable();
	}

	public boolean isInitializable() {
		if (pinInfo.isFixed())
			return false;
		return pinState.isInitializable();
	}

	public boolean isResettable() {
		if (pinInfo.isFixed())
			return false;
		return pinState.isResettable();
	}

	public boolean isVerifiable() {
		return pinState.isVerifiable();
	}

	/**
	 * Active means the same as isVerifiable: the stored state reports that the PIN can be
	 * verified.
	 */
	@Override
	public boolean isActive() {
		return pinState.isVerifiable();
	}

}
