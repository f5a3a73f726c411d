package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

/**
 * The interface for application types protecting cardholder specific data by
 * symmetric credential(s) .
 * 
 */
public interface IChangeCredentialApplication extends ICardApplication {

	/**
	 * The actual modification of the PIN.
	 * <p>
	 * This method returns without any indication of success. A caller must
	 * invoke methods like {@link IPinStateApplication#getPinState(IPinInfo)} to
	 * get information about the state of the operation.
	 * 
	 * @throws CardApplicationException
	 */
	void changeCredential() throws CardApplicationException;

	/**
	 * @return The credential that is or should be changed
	 */
	IPinInfo getPinInfo();

	/**
	 * Return all PIN information this application supports. PIN information is
	 * used to reference information about passwords with an implicit semantic
	 * (e.g. "a PIN that is able to sign documents") from different
	 * applications.
	 * 
	 * @return All PIN information this application supports.
	 */
	IPinInfo[] getSupportedPinInfos();

	/**
	 * @return <code>true</code> if this change credential operation should
	 *         modify all mutually dependant credentials at once
	 */
	boolean isSameValueForAllPins();

	/**
	 * @param newPin
	 *            The new credential.
	 */
	void setNewPin(char[] newPin);

	/**
	 * @param oldPin
	 *            The old credential.
	 */
	void setOldPin(char[] oldPin);

	/**
	 * Set the target credential for the change credential operation.
	 * 
	 * @param pinInfo
	 *            The target credential for the change credential operation
	 */
	void setPinInfo(IPinInfo pinInfo);

	/**
	 * Set to <code>true</code> if all mutually dependant credentials should be
	 * modified in one run.
	 * <p>
	 * In example an implementation may include all signature keys.
	 * 
	 * @param sameValueForAllPins
	 *            Should be set to <code>true</code> if all mutually
	 *            dependant credentials should be reset to the same value.
	 */
	void setSameValueForAllPins(boolean sameValueForAllPins);

}
