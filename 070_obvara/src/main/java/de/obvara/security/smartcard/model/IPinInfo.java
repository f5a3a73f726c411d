package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.common.IPinCodec;

/**
 * All needed information to access a PIN in order to verify authentication with
 * the card itself.
 */
public interface IPinInfo {

	/**
	 * The path in the cardfile system where this pin file is located.
	 * 
	 * @return See above.
	 */
	public CardFileSelector getDirectory();

	/**
	 * An internal id for this pin info.
	 * 
	 * The id is not displayed to the user.
	 * 
	 * @return See above.
	 */
	public String getId();

	/**
	 * The text used to display user interaction on entering the PIN
	 * 
	 * @return See above.
	 */
	public String getLabel();

	/**
	 * The codec being used for the PIN byte array.
	 * 
	 * @return See above.
	 */
	public IPinCodec getPinCodec();

	/**
	 * The internal id for the pin reference locator (used for VERIFY).
	 * 
	 * @return See above.
	 */
	public int getReference();

	/**
	 * If a PIN can be reset by another PIN this is the resetting PIN info.
	 * 
	 * @return See above.
	 */
	public IResettingPinInfo getResettingPinInfo();

	/**
	 * A label to display a transport PIN if shipped newly.
	 * 
	 * @see #getTransportValue()
	 * 
	 * @return See above.
	 */
	public String getTransportLabel();

	/**
	 * The exact length of a transport PIN.
	 * 
	 * A negative length means unrestricted length.
	 * 
	 * @see #getTransportValue()
	 * 
	 * @return See above.
	 */
	public int getTransportLength();

	/**
	 * A fixed PIN used for newly shipped card instances.
	 * <p>
	 * If the transport pin is available the pin must be changed after success
	 * authentication on the current pin.
	 * 
	 * @return See above.
	 */
	public char[] getTransportValue();

	/**
	 * Set if the PIN has not yet been changed from factory state.
	 * <p>
	 * After a successful verify, the user must be requested to change the
	 * pin/puk.
	 * 
	 * @return See above.
	 */
	public boolean isFixed();

	/**
	 * <code>true</code> if this PIN info is used to reset another PIN.
	 * 
	 * @return See above.
	 */
	public boolean isResetPinInfo();

}
