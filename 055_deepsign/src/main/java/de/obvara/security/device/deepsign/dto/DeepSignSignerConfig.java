/*
 * Immutable record of the settings that describe a DeepSign signer, one string each.
 */
package de.obvara.security.device.deepsign.dto;

public record DeepSignSignerConfig(
        String username,
        String signatureMode,
        String jurisdiction,
        String authorityService,
        String phoneNumber,
        String language) {
}
