package de.obvara.tools.webhook.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.tools.webhook.api.IWebhookRegistry;

import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.Test;

class StandardWebhookRegistryTest {

	@Test
	void registerLookupUnregister() {
		IWebhookRegistry registry = new StandardWebhookRegistry();
		URI a = URI.create("https://a.example/hook");
		URI b = URI.create("https://b.example/hook");
		registry.registerWebhook("done", a);
		registry.registerWebhook("done", b);
		registry.registerWebhook("done", a); // no duplicate
		registry.registerWebhook("failed", b);
		assertEquals(List.of(a, b), registry.lookupWebhooks("done"));
		assertEquals(List.of(), registry.lookupWebhooks("unknown"));

		// the result is a copy
		registry.lookupWebhooks("done").clear();
		assertEquals(2, registry.lookupWebhooks("done").size());

		assertTrue(registry.unregisterWebhook("done", a));
		assertFalse(registry.unregisterWebhook("done", a));
		assertFalse(registry.unregisterWebhook("unknown", a));
		assertEquals(List.of(b), registry.lookupWebhooks("done"));
		assertEquals(List.of(b), registry.lookupWebhooks("failed"));
	}
}
