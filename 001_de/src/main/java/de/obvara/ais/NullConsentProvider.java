/*
 * Consent provider that only logs the given URL as a warning; close does nothing.
 */
package de.obvara.ais;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NullConsentProvider implements IConsentProvider {

	static private final Logger Log = LoggerFactory.getLogger(NullConsentProvider.class);

	@Override
	public void close() {
	}

	@Override
	public void requestConsent(String url) {
		Log.warn("Cannot request consent for URL {}", url);
	}

}
