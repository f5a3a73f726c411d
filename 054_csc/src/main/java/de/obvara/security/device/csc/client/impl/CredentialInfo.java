/*
 * View of credential data that createCredential turns into a Credential.
 */
package de.obvara.security.device.csc.client.impl;

public interface CredentialInfo {

    String description();

    String signatureQualifier();

    KeyInfo keyInfo();

    CertificateInfo certificateInfo();

    Scal scal();

    Integer multisign();
}
