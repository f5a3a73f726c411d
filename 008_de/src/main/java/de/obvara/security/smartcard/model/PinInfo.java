/*
 * Holds the configuration of one card PIN: its id, key reference, PIN codec and directory
 * selector, plus mutable labels, transport PIN data, a link to the PIN that can reset it and a
 * string property map. The reference number together with the directory makes up its identity for
 * equals and hashCode. Two instances with equal values for both therefore count as the same PIN
 * even when their ids or labels differ.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.tools.message.MessageBundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PinInfo implements IPinInfo {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private boolean fixed;

	private final IPinCodec pinCodec;

	private final CardFileSelector directory;

	private String label;

	/**
	 * Starts empty; setProperties stores the given map itself, so later setProperty calls write
	 * into the map the caller passed in.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	private char[] transportValue;

	/**
	 * Stays -1 until setTransportLength is called; chatId starts at -1 the same way.
	 */
	private int transportLength = -1;

	private int referenceId;

	private int chatId = -1;

	private IResettingPinInfo resettingPinInfo;

	private final String id;

	private String transportLabel;

	public PinInfo(String id, int reference, IPinCodec pinCodec,
			CardFileSelector directory) {
		super();
		this.directory = directory;
		this.referenceId = reference;
		this.pinCodec = pinCodec;
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity shortcut first; after that any IPinInfo, not only a PinInfo, is compared by
		// reference and directory.
		if (super.equals(obj)) {
			return true;
		}
		if (obj instanceof IPinInfo) {
			IPinInfo other = (IPinInfo) obj;
			// The directory is dereferenced without a null check, so equals and hashCode need a
			// non-null directory from the constructor.
			return referenceId == other.getReference()
					&& directory.equals(other.getDirectory());
		}
		return false;
	}

	/**
	 * @return Returns the chatId.
	 */
	@Override
	public int getChatId() {
		return chatId;
	}

	@Override
	public CardFileSelector getDirectory() {
		return directory;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public IPinCodec getPinCodec() {
		return pinCodec;
	}

	public Map<String, String> getProperties() {
		// Returns a copy, so edits by the caller don't reach this PIN, unlike the key set from
		// getPropertyNames, which is a view of the live map.
		return new HashMap<String, String>(properties);
	}

	@Override
	public Set<String> getPropertyNames() {
		return properties.keySet();
	}

	@Override
	public int getReference() {
		return referenceId;
	}

	/**
	 * @return Returns the resettingPinInfo.
	 */
	@Override
	public IResettingPinInfo getResettingPinInfo() {
		return resettingPinInfo;
	}

	@Override
	public String getTransportLabel() {
		if (transportLabel == null) {
			// Without an explicit label, each transport PIN shows the shared text from the package
			// message bundle.
			return Msg.getString("PinInfo.PIN.Transport.label");
		}
		return transportLabel;
	}

	/**
	 * @return Returns the transportLength.
	 */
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
		// Built from the same two fields as equals; for example, reference 3 with a directory hash
		// of 100 gives 103.
		return referenceId + directory.hashCode();
	}

	@Override
	public boolean isFixed() {
		return fixed;
	}

	@Override
	public boolean isResetPinInfo() {
		// Always false for this class.
		return false;
	}

	@Override
	public String lookupProperty(String key) {
		return properties.get(key);
	}

	/**
	 * @param chatId
	 *            The chatId to set.
	 */
	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public void setLabel(String displayName) {
		this.label = displayName;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	protected void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public void setReference(int reference) {
		this.referenceId = reference;
	}

	/**
	 * @param resettingPinInfo
	 *            The resettingPinInfo to set.
	 */
	public void setResettingPinInfo(IResettingPinInfo resettingPinInfo) {
		this.resettingPinInfo = resettingPinInfo;
	}

	public void setTransportLabel(String transportLabel) {
		this.transportLabel = transportLabel;
	}

	/**
	 * @param transportLength
	 *            The transportLength to set.
	 */
	public void setTransportLength(int transportLength) {
		this.transportLength = transportLength;
	}

	public void setTransportValue(char[] transportPin) {
		this.transportValue = transportPin;
	}

	@Override
	public String toString() {
		return "[" + getDirectory() + "]" + ":" + getLabel();
	}

}
