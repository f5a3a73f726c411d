package de.obvara.security.app.crypt;

/**
 * The abstraction of a RecipientInfo structure: how the recipient obtains the symmetric key of an
 * {@link IEncryptedData}.
 */
public interface IKeyAgreement {
}
