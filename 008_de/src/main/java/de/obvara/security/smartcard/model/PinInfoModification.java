/*
 * Directory, label, codec, reference, resetting PIN, transport label and the reset flag each have
 * a nullable override field that wins over the wrapped IPinInfo once it is set. The other getters
 * always forward to the wrapped object, except isFixed, which always reports false. Passing null
 * to a setter restores the wrapped value.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;

import java.util.Set;

/**
 * This class is designed to modify some attributes of a given PIN without
 * touching the original PIN information configuration. All unset attributes
 * return the original content.
 * 
 */
public class PinInfoModification implements IPinInfo {

	private CardFileSelector directory;

	private String displayName;

	private String displayNameTransportPin;

	private Boolean isResetPinInfo;

	private IPinCodec pinCodec;

	/**
	 * A boxed Integer so that null can mean not set; a plain int could not tell an override of 0
	 * from no override.
	 */
	private Integer reference;

	private IResettingPinInfo resetPinInfo;

	private final IPinInfo pinInfo;

	public PinInfoModification(IPinInfo pinInfo) {
		super();
		this.pinInfo = pinInfo;
	}

	@Override
	public int getChatId() {
		return pinInfo.getChatId();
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
	public Set<String> getPropertyNames() {
		return pinInfo.getPropertyNames();
	}

	@Override
	public int getReference() {
		if (reference != null) {
			// Auto-unboxed; this line is only reached when the override is non-null.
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

	@Override
	public boolean isFixed() {
		// Reports false whatever the wrapped PIN says, so a PinView built on a modification never
		// refuses change or initialization because the PIN is fixed.
		return false;
	}

	@Override
	public boolean isResetPinInfo() {
		if (isResetPinInfo != null) {
			// Unboxed override; setting Boolean.FALSE hides a true from the wrapped PIN.
			return isResetPinInfo;
		}
		return pinInfo.isResetPinInfo();
	}

	@Override
	public String lookupProperty(String key) {
		return pinInfo.lookupProperty(key);
	}

	/**
	 * Takes a CardFilePath but stores it as the general selector type that getDirectory returns.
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
