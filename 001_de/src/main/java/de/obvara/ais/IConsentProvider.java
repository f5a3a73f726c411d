/*
 * Receives a consent URL before polling; close is called after polling ends.
 */
package de.obvara.ais;

import de.obvara.tools.servicelocator.ServiceImplementation;

@ServiceImplementation(NullConsentProvider.class)
public interface IConsentProvider {

	void close();

	void requestConsent(String url);
}
