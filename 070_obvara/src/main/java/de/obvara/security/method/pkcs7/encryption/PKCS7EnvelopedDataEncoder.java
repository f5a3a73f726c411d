/*
 * Builds a CMS enveloped-data structure. process encrypts the whole source with a symmetric
 * handler under a content encryption key. encodeRecipient then encrypts that key separately for
 * each recipient certificate and identifies the recipient by issuer and serial number. Unset
 * fields fall back to defaults: a new AES128CBCCryptHandler, a freshly generated key, the CMS data
 * OID and an empty recipient list. All elements are written with version 0.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.basic.WrappedASN1Integer;
import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.ContentEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.cms.EncryptedContent;
import de.obvara.asn1.cms.EncryptedContentInfo;
import de.obvara.asn1.cms.EncryptedKey;
import de.obvara.asn1.cms.EnvelopedData;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.cms.KeyEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.crypt.IKeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler;
import de.obvara.security.app.crypt.symmetric.common.SymmetricEncryptorException;
import de.obvara.security.app.crypt.symmetric.impl.AES128CBCCryptHandler;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.keystore.encryption.KeyStoreEncryptor;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

/**
 * Handle a "EnvelopedData" encoding object tree.
 * 
 * Use a <code>IEncryptor</code> to encrypt the content encryption key (cek).
 * The decryption method must provide a matching <code>IDecryptor</code> on
 * the receiver side.
 * 
 * <code>
 * EnvelopedData ::= SEQUENCE {
 *   version CMSVersion,
 *   originatorInfo [0] IMPLICIT OriginatorInfo OPTIONAL,
 *   recipientInfos RecipientInfos,
 *   encryptedContentInfo EncryptedContentInfo,
 *   unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
 * 
 * OriginatorInfo ::= SEQUENCE {
 *   certs [0] IMPLICIT CertificateSet OPTIONAL,
 *   crls [1] IMPLICIT RevocationInfoChoices OPTIONAL }
 * 
 * RecipientInfos ::= SET SIZE (1..MAX) OF RecipientInfo
 * 
 * EncryptedContentInfo ::= SEQUENCE {
 *   contentType ContentType,
 *   contentEncryptionAlgorithm ContentEncryptionAlgorithmIdentifier,
 *   encryptedContent [0] IMPLICIT EncryptedContent OPTIONAL }
 * 
 * EncryptedContent ::= OCTET STRING
 * 
 * UnprotectedAttributes ::= SET SIZE (1..MAX) OF Attribute
 * </code>
 * 
 */
public class PKCS7EnvelopedDataEncoder extends CommonPKCS7Encoder {
	/**
	 * Encrypts the raw key bytes with the recipient's public key through a KeyStoreEncryptor,
	 * which is started before the single encrypt call and stopped after it. The RecipientInfo
	 * holds the encrypted key, the key encryption algorithm OID, and the certificate's issuer and
	 * serial number, which let the decoder match the recipient later.
	 */
	public static RecipientInfo encodeRecipient(byte[] key,
			IX509PublicKeyCertificate publicKey) throws EncryptorException {
		KeyStoreEncryptor keyEncryptor = new KeyStoreEncryptor(publicKey);
		keyEncryptor.start();
		IEncryptedData encryptedKeyData = keyEncryptor.encrypt(key);
		keyEncryptor.stop();
		RecipientInfo recipientInfo = null;
		EncryptedKey encryptedKey;
		try {
			byte[] encoded = StreamTools.toByteArray(encryptedKeyData
					.getLocator().getInputStream());
			encryptedKey = new EncryptedKey(encoded);
			recipientInfo = new RecipientInfo();
			recipientInfo.setEncryptedKey(encryptedKey);
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
		KeyEncryptionAlgorithmIdentifier kea = new KeyEncryptionAlgorithmIdentifier(
				encryptedKeyData.getAlgorithmOID());
		recipientInfo.setKeyEncryptionAlgorithmIdentifier(kea);
		Name name = null;
		try {
			// The issuer is parsed from the certificate's DER-encoded X.500 principal into the
			// ASN.1 Name type that IssuerAndSerialNumber needs. A parse failure becomes an
			// EncryptorException.
			name = (Name) Name.FACTORY.create(publicKey
					.getIssuerX500Principal().getEncoded());
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
		CertificateSerialNumber csn = new CertificateSerialNumber(
				new WrappedASN1Integer(publicKey.getSerialNumber()));
		IssuerAndSerialNumber issuerAndSerialNumber = new IssuerAndSerialNumber(
				name, csn);
		recipientInfo.setIssuerAndSerialNumber(issuerAndSerialNumber);
		recipientInfo.setVersion(new Version(0));
		return recipientInfo;
	}

	/**
	 * Certificates whose public keys each receive an encrypted copy of the content encryption key;
	 * null is treated as an empty list.
	 */
	private List<IX509PublicKeyCertificate> recipients;
	private WrappedASN1Identifier contentType;
	/**
	 * Symmetric handler for the content; it also generates the key when none is configured.
	 */
	private ISymmetricCryptHandler dataEncryptor;
	private SecretKey contentEncryptionKey;

	public PKCS7EnvelopedDataEncoder() {
		super();
	}

	public SecretKey getContentEncryptionKey() {
		return contentEncryptionKey;
	}

	public WrappedASN1Identifier getContentType() {
		if (contentType == null) {
			contentType = new WrappedASN1Identifier(CMSObjectIdentifiers.data);
		}
		return contentType;
	}

	public ISymmetricCryptHandler getDataEncryptor() {
		if (dataEncryptor == null) {
			// Created on first use and kept, so later calls use the same handler instance.
			dataEncryptor = new AES128CBCCryptHandler();
		}
		return dataEncryptor;
	}

	public List<IX509PublicKeyCertificate> getRecipients() {
		if (recipients == null) {
			// The empty list is immutable, so callers must add recipients through setRecipients,
			// not by changing the returned list.
			recipients = Collections.emptyList();
		}
		return recipients;
	}

	@Override
	public CMS process(ILocator source) throws EncryptorException {
		byte[] content = null;
		IKeyEncryptedData encryptedData = null;
		try {
			content = StreamTools.toByteArray(source.getInputStream());
			SecretKey key = getContentEncryptionKey();
			// When no key is configured, the handler generates one for this call only. The new key
			// is not stored in the field, so the next call generates another.
			if (key == null) {
				key = getDataEncryptor().generateKey();
			}
			// The handler's result supplies the ciphertext, the algorithm OID, optional parameters
			// and the key bytes used, and all four are read below.
			encryptedData = getDataEncryptor().encrypt(content, key);
		} catch (SymmetricEncryptorException e) {
			throw new EncryptorException(e);
		} catch (IOException e) {
			throw new EncryptorException(e);
		}

		EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();
		ContentType ct = new ContentType(getContentType());
		encryptedContentInfo.setContentType(ct);
		ContentEncryptionAlgorithmIdentifier ceai = new ContentEncryptionAlgorithmIdentifier(
				encryptedData.getAlgorithmOID());
		// When the handler reports parameters, their DER bytes are parsed into an ASN.1 object so
		// they are written into the algorithm identifier. Malformed bytes raise an
		// EncryptorException.
		if (encryptedData.getAlgorithmParameters() != null) {
			try {
				ceai.setParameters(ASN1Primitive.fromByteArray(encryptedData
						.getAlgorithmParameters()));
			} catch (IOException e) {
				throw new EncryptorException(e);
			}
		}
		encryptedContentInfo.setContentEncryptionAlgorithmIdentifier(ceai);
		EncryptedContent encryptedContent;
		try {
			encryptedContent = new EncryptedContent(StreamTools
					.toByteArray(encryptedData.getLocator().getInputStream()));
			encryptedContentInfo.setEncryptedContent(encryptedContent);
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
		CMS cms = new CMS();
		EnvelopedData ed = new EnvelopedData();
		ed.setEncryptedContentInfo(encryptedContentInfo);
		RecipientInfos recipientInfos = new RecipientInfos();
		List<IX509PublicKeyCertificate> recipients = getRecipients();
		// Every recipient receives the same key bytes from the handler's result, each copy
		// encrypted for its own certificate. With no recipients the loop adds nothing, and the
		// RecipientInfos stays empty.
		for (IX509PublicKeyCertificate recipient : recipients) {
			byte[] key = encryptedData.getKey();
			RecipientInfo recipientInfo = encodeRecipient(key, recipient);
			recipientInfos.add(recipientInfo);
		}
		ed.setRecipientInfos(recipientInfos);
		ed.setVersion(new Version(0));
		cms.setEnvelopedData(ed);
		return cms;
	}

	/**
	 * If set to a non <code>null</code> value, use this instead of creating a
	 * new one for every call.
	 * 
	 * @param contentEncryptionKey
	 */
	public void setContentEncryptionKey(SecretKey contentEncryptionKey) {
		this.contentEncryptionKey = contentEncryptionKey;
	}

	public void setContentType(WrappedASN1Identifier contentType) {
		this.contentType = contentType;
	}

	public void setDataEncryptor(ISymmetricCryptHandler dataEncryptor) {
		this.dataEncryptor = dataEncryptor;
	}

	public void setRecipients(List<IX509PublicKeyCertificate> recipients) {
		this.recipients = recipients;
	}
}
