/*
 * JavaCard system whose id is the SmartCafeExpert32 constant and whose display name is "SmartCafe
 * Expert 3.2".
 */
package de.obvara.security.smartcard.os.javacard;

public class SmartCafeExpert32CardOperatingSystem extends
		JavaCardCardOperatingSystem {
	static public final String SmartCafeExpert32 = "SmartCafeExpert32";

	@Override
	public String getId() {
		return SmartCafeExpert32;
	}

	@Override
	public String getName() {
		return "SmartCafe Expert 3.2";
	}

}
