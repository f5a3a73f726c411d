/*
 * Wraps an IPinInfo and overrides selected values. Each override field starts null, and while it
 * is null the getter reads the wrapped info. Id, transport length and transport value always come
 * from the wrapped info and cannot be overridden. isFixed returns false whatever the wrapped info
 * says. Passing null to a setter brings the wrapped value back.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;

/**
 * A basic implementation for a
 * 
 * {@link IPinInfo} but with parts of the {@link IPinInfo} changed.
 * 
 */
public class PinInfoModification implements IPinInfo {

    /**
     * Every fallback reads this wrapped info, so it must not be null.
     */
    final private IPinInfo pinInfo;

    private CardFileSelector directory;

    private String displayName;

    private String displayNameTransportPin;

    /**
     * Boxed so that null can mean "not overridden". A primitive false could not tell an override
     * apart from no override.
     */
    private Boolean isResetPinInfo;

    private IPinCodec pinCodec;

    /**
     * Boxed for the same reason. After setReference(5) getReference returns 5, and after
     * setReference(null) it returns the wrapped reference again.
     */
    private Integer reference;

    private IResettingPinInfo resetPinInfo;

    public PinInfoModification(IPinInfo pinInfo) {
        this.pinInfo = pinInfo;
    }

    @Override
    public CardFileSelector getDirectory() {
        if (directory != null) {
            return directory;
        }
        return pinInfo.getDirectory();
    }

    @Override
    public String getId() {
        return pinInfo.getId();
    }

    @Override
    public String getLabel() {
        if (displayName != null) {
            return displayName;
        }
        return pinInfo.getLabel();
    }

    @Override
    public IPinCodec getPinCodec() {
        if (pinCodec != null) {
            return pinCodec;
        }
        return pinInfo.getPinCodec();
    }

    @Override
    public int getReference() {
        if (reference != null) {
            return reference;
        }
        return pinInfo.getReference();
    }

    @Override
    public IResettingPinInfo getResettingPinInfo() {
        if (resetPinInfo != null) {
            return resetPinInfo;
        }
        return pinInfo.getResettingPinInfo();
    }

    @Override
    public String getTransportLabel() {
        if (displayNameTransportPin != null) {
            return displayNameTransportPin;
        }
        return pinInfo.getTransportLabel();
    }

    @Override
    public int getTransportLength() {
        return pinInfo.getTransportLength();
    }

    @Override
    public char[] getTransportValue() {
        return pinInfo.getTransportValue();
    }

    /**
     * Never reports a fixed PIN, even when the wrapped info does.
     */
    @Override
    public boolean isFixed() {
        return false;
    }

    @Override
    public boolean isResetPinInfo() {
        if (isResetPinInfo != null) {
            return isResetPinInfo;
        }
        return pinInfo.isResetPinInfo();
    }

    /**
     * Takes a CardFilePath but stores it in a CardFileSelector field. Null restores the wrapped
     * directory.
     */
    public void setDirectory(CardFilePath directory) {
        this.directory = directory;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayNameTransportPin(String displayNameTransportPin) {
        this.displayNameTransportPin = displayNameTransportPin;
    }

    public void setIsResetPinInfo(Boolean isResetPinInfo) {
        this.isResetPinInfo = isResetPinInfo;
    }

    public void setPinCodec(IPinCodec pinCodec) {
        this.pinCodec = pinCodec;
    }

    public void setReference(Integer reference) {
        this.reference = reference;
    }

    public void setResetPinInfo(IResettingPinInfo resetPinInfo) {
        this.resetPinInfo = resetPinInfo;
    }
}
