/*
 * JavaCard system whose id is the SmartCafeExpert31 constant and whose display name is "SmartCafe
 * Expert 3.1".
 */
package de.obvara.security.smartcard.os.javacard;

public class SmartCafeExpert31CardOperatingSystem extends
		JavaCardCardOperatingSystem {
	static public final String SmartCafeExpert31 = "SmartCafeExpert31";

	@Override
	public String getId() {
		return SmartCafeExpert31;
	}

	@Override
	public String getName() {
		return "SmartCafe Expert 3.1";
	}

}
