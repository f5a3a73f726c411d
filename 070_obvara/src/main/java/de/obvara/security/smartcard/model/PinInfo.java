/*
 * Describes one PIN by its id, reference, codec and directory, with settable label, fixed flag,
 * transport PIN details and a link to the info that can reset it. Two infos are equal when their
 * reference and directory match, whatever their ids. ResetPinInfo extends this class and fills the
 * reset link from its constructor.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.message.MessageBundle;

/**
 * A basic implementation of {@link IPinInfo};
 */
public class PinInfo implements IPinInfo {
	private static final MessageBundle Msg = PACKAGE.Messages;

	private final IPinCodec pinCodec;

	private final CardFileSelector directory;

	private String label;

	private boolean fixed;

	private final String id;

	private int referenceId;

	/**
	 * -1 until set. The interface treats any negative length as unrestricted.
	 */
	private int transportLength = -1;

	private IResettingPinInfo resettingPinInfo;

	private String transportLabel;

	private char[] transportValue;

	public PinInfo(String id, int referenceId, IPinCodec codec,
			CardFileSelector directory) {
		super();
		this.directory = directory;
		this.referenceId = referenceId;
		this.pinCodec = codec;
		this.id = id;
	}

	/**
	 * Identity first. After that any IPinInfo, a PinInfoModification included, is equal when
	 * reference and directory match, and id, label and codec are ignored. For example, ids "a" and
	 * "b" with reference 1 in the same directory are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (super.equals(o)) {
			return true;
		}
		if (o instanceof IPinInfo) {
			IPinInfo info = (IPinInfo) o;
			// directory is dereferenced here, so it must not be null.
			return (referenceId == info.getReference())
					&& directory.equals(info.getDirectory());
		}
		return false;
	}

	@Override
	public CardFileSelector getDirectory() {
		return directory;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public IPinCodec getPinCodec() {
		return pinCodec;
	}

	@Override
	public int getReference() {
		return referenceId;
	}

	@Override
	public IResettingPinInfo getResettingPinInfo() {
		return this.resettingPinInfo;
	}

	@Override
	public String getTransportLabel() {
		// Without an explicit label, the package bundle supplies the default transport label text.
		if (transportLabel == null) {
			return Msg.getString("PinInfo.PIN.Transport.label");
		}
		return transportLabel;
	}

	@Override
	public int getTransportLength() {
		return transportLength;
	}

	@Override
	public char[] getTransportValue() {
		return transportValue;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal infos hash alike. Reference 3 adds 3 to the
		// directory's hash.
		return referenceId + directory.hashCode();
	}

	@Override
	public boolean isFixed() {
		return fixed;
	}

	@Override
	public boolean isResetPinInfo() {
		// Plain PINs reset nothing. ResetPinInfo overrides this to return true.
		return false;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setReference(int referenceId) {
		this.referenceId = referenceId;
	}

	public void setResettingPinInfo(IResettingPinInfo resettedPinInfo) {
		this.resettingPinInfo = resettedPinInfo;
	}

	public void setTransportLabel(String transportLabel) {
		this.transportLabel = transportLabel;
	}

	public void setTransportLength(int transportLength) {
		this.transportLength = transportLength;
	}

	public void setTransportValue(char[] transportValue) {
		this.transportValue = transportValue;
	}

	@Override
	public String toString() {
		return "[" + getDirectory() + "]:" + getLabel(); //$NON-NLS-1$
	}

}
