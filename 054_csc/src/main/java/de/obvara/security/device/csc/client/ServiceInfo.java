/*
 * Name, parsed version and OAuth endpoints, built once per client by the factory.
 */
package de.obvara.security.device.csc.client;

import de.obvara.security.device.csc.util.Version;

public record ServiceInfo(
        String name,
        Version version,
        OAuth2Info oauth2) {}
