/*
 * Credential built from a service reply: id, certificate chain, usable signature algorithms and
 * the multisign count.
 */
package de.obvara.security.device.csc.client;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.util.List;

public record Credential(
    String id,
    String description,
    List<IX509PublicKeyCertificate> certificatePath,
    List<SignatureAlgorithm> supportedSignatureAlgorithms,
    int multisign) {

    public IX509PublicKeyCertificate certificate() {
        // The chain comes from createCredential, which rejects empty lists, so index 0 exists
        // there.
        return certificatePath.get(0);
    }
}
