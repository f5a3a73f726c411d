package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;

import java.util.Set;

/**
 * A footprint of a pin object (pin object) on a smart card.
 */
public interface IPinInfo {

	public int getChatId();

	/**
	 * @return Returns the directory.
	 */
	public CardFileSelector getDirectory();

	/**
	 * @return Returns the id.
	 */
	public String getId();

	/**
	 * @return Returns the label.
	 */
	public String getLabel();

	/**
	 * The codec that formats this pin's value for the card.
	 */
	public IPinCodec getPinCodec();

	/**
	 * The set of property names.
	 */
	public Set<String> getPropertyNames();

	/**
	 * @return Returns the reference.
	 */
	public int getReference();

	/**
	 * @return the resetting pin info that may be related to this pin info
	 */
	public IResettingPinInfo getResettingPinInfo();

	/**
	 * @return Returns the transportLabel.
	 */
	public String getTransportLabel();

	/**
	 * @return Returns the transportLength.
	 */
	public int getTransportLength();

	/**
	 * The transport value of this pin.
	 * <p>
	 * A transport value is a common password demanded for initial setup of
	 * cryptographic material.
	 * 
	 * @return Returns the transportValue.
	 */
	public char[] getTransportValue();

	/**
	 * @return true if this pin is fixed-size (i.e. does not
	 *         allow for full range usage of the supported codec types).
	 */
	public boolean isFixed();

	/**
	 * @return true if this is a pin that is intended to reset another one.
	 */
	public boolean isResetPinInfo();

	/**
	 * Lookup the property with the name specified.
	 * 
	 * @param name
	 */
	public String lookupProperty(String name);

}
