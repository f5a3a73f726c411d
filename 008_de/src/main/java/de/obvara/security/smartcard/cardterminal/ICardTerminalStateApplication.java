package de.obvara.security.smartcard.cardterminal;

/**
 * An application that allows reading the reader's static meta information and
 * its feature list.
 */
public interface ICardTerminalStateApplication extends ICardTerminalApplication {

	String getDeviceFriendlyName();

	/**
	 * Same signature as in IFeatureListApplication, though this interface does not extend it.
	 */
	FeatureList getFeatureList();

	String getFirmwareVersion();

	String getHardwareVersion();

	Object getName();

	String getType();

	String getVendor();
}
