package de.obvara.tools.webhook.api;

import java.net.URI;
import java.util.List;

/**
 * The registry of webhooks: URLs to be called when an event of a given name happens.
 */
public interface IWebhookRegistry {

	/**
	 * The URLs registered for <code>event</code>, in registration order (empty if none).
	 */
	public List<URI> lookupWebhooks(String event);

	/**
	 * Register <code>url</code> to be called on <code>event</code>. A URL registered already for
	 * the event is not added again.
	 */
	public void registerWebhook(String event, URI url);

	/**
	 * Remove <code>url</code> from the URLs of <code>event</code>; <code>true</code> if it was
	 * registered.
	 */
	public boolean unregisterWebhook(String event, URI url);
}
