package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.device.IDevice;
import de.obvara.security.smartcard.common.PinState;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.notice.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of an {@link ICredential} for a pin on a smartcard of a
 * {@link SmartcardDevice}.
 */
public class SmartcardCredential implements ICredential {
	private final SmartcardDevice device;

	private final IPinInfo pinInfo;

	/**
	 * A value read at selection time; the retry count and flags do not change after construction.
	 */
	private final PinState pinState;

	private final List<Notice> notices = new ArrayList<Notice>(3);

	protected SmartcardCredential(SmartcardDevice device, IPinInfo pinInfo,
			PinState pinState) {
		super();
		this.device = device;
		this.pinInfo = pinInfo;
		this.pinState = pinState;
	}

	public IDevice getDevice() {
		return device;
	}

	public String getId() {
		return getPinInfo().getId();
	}

	public String getLabel() {
		return getPinInfo().getLabel();
	}

	public String getName() {
		// The name is the pin id, the same value as getId.
		return getPinInfo().getId();
	}

	/*
	 * This list is never updated... should we try to convert the PinState into
	 * notices?
	 */
	public List<Notice> getNotices() {
		return notices;
	}

	public IPinInfo getPinInfo() {
		return pinInfo;
	}

	public ICredential getResettingCredential() {
		// TODO implement "resetting" credentials on SmartcardDevice
		return null;
	}

	public int getRetries() {
		return pinState.getRetries();
	}

	public boolean isChangeable() {
		// A fixed pin is never changeable, initializable or resettable, whatever the pin state
		// reports.
		if (pinInfo.isFixed()) {
			return false;
		}
		return pinState.isChangeable();
	}

	public boolean isInitializable() {
		if (pinInfo.isFixed()) {
			return false;
		}
		return pinState.isInitializable();
	}

	public boolean isResettable() {
		if (pinInfo.isFixed()) {
			return false;
		}
		return pinState.isResettable();
	}

	/**
	 * Verifiability ignores isFixed and comes from the pin state alone.
	 */
	public boolean isVerifiable() {
		return pinState.isVerifiable();
	}

}
