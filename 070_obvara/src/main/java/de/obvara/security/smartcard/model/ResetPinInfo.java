/*
 * A PIN info that can reset another PIN, either fully or only its retry counter. The constructor
 * links both sides, so the target PIN's getResettingPinInfo returns this object.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;

/**
 * A basic implementation to reset a PIN.
 * 
 */
public class ResetPinInfo extends PinInfo implements IResettingPinInfo {

    private final IPinInfo pinInfo;

    private final boolean resetRetryCounterOnly;

    public ResetPinInfo(String id, int referenceId, IPinCodec codec, CardFileSelector directory,
            PinInfo pinInfo, boolean resetRetryCounterOnly) {
        super(id, referenceId, codec, directory);
        this.pinInfo = pinInfo;
        // Links the target back to this object while it is still being constructed. A later
        // ResetPinInfo built for the same target replaces this link.
        pinInfo.setResettingPinInfo(this);
        this.resetRetryCounterOnly = resetRetryCounterOnly;
    }

    @Override
    public IPinInfo getResettedPinInfo() {
        return pinInfo;
    }

    @Override
    public boolean isResetPinInfo() {
        return true;
    }

    @Override
    public boolean isResetRetryCounterOnly() {
        return resetRetryCounterOnly;
    }

}
