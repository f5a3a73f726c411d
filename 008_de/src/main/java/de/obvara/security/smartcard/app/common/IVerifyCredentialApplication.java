package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;

/**
 * A card application whose credential verification uses one of several PIN objects; setPinInfo
 * selects the one that getPinInfo returns.
 */
public interface IVerifyCredentialApplication extends ICardApplication {

	/**
	 * @return The password object associated with this authentication object.
	 */
	IPinInfo getPinInfo();

	/**
	 * @return All supported password objects
	 */
	IPinInfo[] getSupportedPinInfos();

	/**
	 * @param pinInfo
	 *            The password object associated with this object.
	 */
	void setPinInfo(IPinInfo pinInfo);

}
