package de.obvara.security.smartcard.model;

/**
 * PIN information for resetting other PINs
 * 
 */
public interface IResettingPinInfo extends IPinInfo {

	/**
	 * The PinInfo of the PIN that can be reset
	 * 
	 * @return See above.
	 */
	public IPinInfo getResettedPinInfo();

	/**
	 * True means, only the PIN retry counter is reset by using this PIN.
	 * 
	 * @return See above.
	 */
	public boolean isResetRetryCounterOnly();

}
