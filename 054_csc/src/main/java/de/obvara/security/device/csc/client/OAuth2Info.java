/*
 * The three OAuth 2.0 endpoint URIs that CscClientFactory determines.
 */
package de.obvara.security.device.csc.client;

import java.net.URI;

public record OAuth2Info(
        URI authorizationEndpoint,
        URI tokenEndpoint,
        URI revocationEndpoint) {}
