/*
 * Builds a CMS encrypted-data structure by passing the whole source content to an encryption
 * device, then recording the algorithm OID the device reports and the ciphertext it returns.
 * process wraps the EncryptedContentInfo built by encrypt in an EncryptedData of version 0. The
 * content type defaults to the CMS data OID unless setContentType supplies another.
 */
package de.obvara.security.method.pkcs7.encryption;

import de.obvara.asn1.basic.WrappedASN1Identifier;
import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.ContentEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.cms.EncryptedContent;
import de.obvara.asn1.cms.EncryptedContentInfo;
import de.obvara.asn1.cms.EncryptedData;
import de.obvara.asn1.common.Version;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.encryption.EncryptorException;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

/**
 * Handle a "EncryptedData" encoding object tree.
 * 
 * Use a <code>IEncryptor</code> to encrypt data. The decryption method must
 * provide a matching <code>IDecryptor</code> on the receiver side.
 * 
 * <code>
 * EncryptedData ::= SEQUENCE {
 *   version CMSVersion,
 *   encryptedContentInfo EncryptedContentInfo,
 *   unprotectedAttrs [1] IMPLICIT UnprotectedAttributes OPTIONAL }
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
public class PKCS7EncryptedDataEncoder extends CommonPKCS7Encoder {
	/**
	 * Performs the encryption and decides the algorithm; it is set only by the constructor.
	 */
	private IEncryptor device;
	/**
	 * Content type written into each EncryptedContentInfo; while it is null, getContentType
	 * supplies the CMS data OID.
	 */
	private WrappedASN1Identifier contentType;

	public PKCS7EncryptedDataEncoder(IEncryptor device) {
		super();
		this.device = device;
	}

	protected EncryptedContentInfo encrypt(ILocator source)
			throws EncryptorException {
		byte[] content = null;
		IEncryptedData encryptedData = null;
		try {
			// The source is read fully into memory before it is encrypted. An I/O failure in this
			// block becomes an EncryptorException.
			content = StreamTools.toByteArray(source.getInputStream());
			encryptedData = getDevice().encrypt(content);
		} catch (IOException e) {
			throw new EncryptorException(e);
		}

		EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();
		ContentType ct = new ContentType(getContentType());
		encryptedContentInfo.setContentType(ct);
		ContentEncryptionAlgorithmIdentifier ceai = new ContentEncryptionAlgorithmIdentifier(
				encryptedData.getAlgorithmOID());
		encryptedContentInfo.setContentEncryptionAlgorithmIdentifier(ceai);
		EncryptedContent encryptedContent;
		try {
			// The ciphertext is read back from the locator of the device's result into the
			// EncryptedContent octet string.
			encryptedContent = new EncryptedContent(StreamTools
					.toByteArray(encryptedData.getLocator().getInputStream()));
			encryptedContentInfo.setEncryptedContent(encryptedContent);
		} catch (IOException e) {
			throw new EncryptorException(e);
		}
		return encryptedContentInfo;
	}

	public WrappedASN1Identifier getContentType() {
		// The default is created on first use and then kept, so later calls return the same
		// identifier.
		if (contentType == null) {
			contentType = new WrappedASN1Identifier(CMSObjectIdentifiers.data);
		}
		return contentType;
	}

	public IEncryptor getDevice() {
		return device;
	}

	@Override
	public CMS process(ILocator source) throws EncryptorException {
		CMS cms = new CMS();
		EncryptedData ed = new EncryptedData();
		ed.setEncryptedContentInfo(encrypt(source));
		ed.setVersion(new Version(0));
		cms.setEncryptedData(ed);
		return cms;
	}

	public void setContentType(WrappedASN1Identifier contentType) {
		this.contentType = contentType;
	}
}
