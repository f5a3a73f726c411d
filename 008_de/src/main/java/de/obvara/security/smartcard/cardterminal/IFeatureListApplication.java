package de.obvara.security.smartcard.cardterminal;

/**
 * An application that may expose the features supported by the reader.
 */
public interface IFeatureListApplication extends ICardTerminalApplication {

	/**
	 * A zero control code for a feature means the reader lacks it; see
	 * PaceApplication.supportsPace.
	 */
	FeatureList getFeatureList();
}
