package de.obvara.tools.webhook.impl;

import de.obvara.tools.webhook.api.IWebhookRegistry;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * An {@link IWebhookRegistry} held in memory.
 */
public class StandardWebhookRegistry implements IWebhookRegistry {

	private final Map<String, List<URI>> webhooks = new HashMap<>();

	public StandardWebhookRegistry() {
		super();
	}

	@Override
	synchronized public List<URI> lookupWebhooks(String event) {
		List<URI> urls = webhooks.get(event);
		return urls == null ? Collections.emptyList() : new ArrayList<>(urls);
	}

	@Override
	synchronized public void registerWebhook(String event, URI url) {
		Objects.requireNonNull(event, "event"); //$NON-NLS-1$
		Objects.requireNonNull(url, "url"); //$NON-NLS-1$
		List<URI> urls = webhooks.computeIfAbsent(event, e -> new ArrayList<>());
		if (!urls.contains(url)) {
			urls.add(url);
		}
	}

	@Override
	synchronized public boolean unregisterWebhook(String event, URI url) {
		List<URI> urls = webhooks.get(event);
		if (urls == null || !urls.remove(url)) {
			return false;
		}
		if (urls.isEmpty()) {
			webhooks.remove(event);
		}
		return true;
	}
}
