package de.obvara.tools.webhook.api;

/**
 * The registry of webhooks, which the servers declare as a bean.
 */
public interface IWebhookRegistry {
}
