/*
 * Decrypts a CMS enveloped-data message with a decryption device in two stages that process runs
 * in order. First the device's certificate picks the matching recipient, and the device decrypts
 * that recipient's encrypted content encryption key. Then the recovered key decrypts the content
 * through a symmetric handler looked up by algorithm OID, and the clear text is written to the
 * target. The device must be set with setDevice before decrypt or process is called.
 */
package de.obvara.security.method.pkcs7.decryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.ContentEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.EncryptedContentInfo;
import de.obvara.asn1.cms.EnvelopedData;
import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.KeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler;
import de.obvara.security.app.crypt.symmetric.common.SymmetricCryptHandlerRegistry;
import de.obvara.security.app.crypt.symmetric.common.SymmetricDecryptorException;
import de.obvara.security.app.decryption.DecryptorException;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterLiteral;
import de.obvara.security.certificate.filter.standard.X509CertificateFilterOr;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Decode a PKCS7 input using a local device to perform the decryption.
 * 
 */
public class PKCS7EnvelopedDataDecoder extends CommonPKCS7Decoder {
	static private final Logger Log = PACKAGE.Log;

	/**
	 * Create a certificate selector to select certificates from a store, that
	 * match the requirements in the enveloped data.
	 * 
	 * @param ed
	 * @return
	 * @throws IOException
	 */
	static public IX509CertificateFilter createCertificateSelector(
			EnvelopedData ed) throws IOException {
		// reject all implementation
		IX509CertificateFilter certificateSelector = X509CertificateFilterLiteral.REJECT;
		{
			RecipientInfos infos = ed.getRecipientInfos();
			for (int i = 0; i < infos.size(); i++) {
				RecipientInfo info = infos.get(i);

				// An issuer that cannot be encoded throws out of the whole method here, whereas
				// decryptKey logs and skips such a recipient.
				IX509CertificateFilter innerSelector = createCertificateSelector(info);

				// Filters are folded left to right onto the REJECT start value. With recipients A
				// and B the result is Or(Or(REJECT, A), B), which accepts a certificate matching
				// any recipient. With no recipients REJECT is returned unchanged.
				certificateSelector = new X509CertificateFilterOr(
						certificateSelector, innerSelector);
			}
		}
		return certificateSelector;
	}

	/**
	 * Matches a certificate by the recipient's serial number and DER-encoded issuer name; the
	 * IOException comes from encoding the issuer.
	 */
	public static IX509CertificateFilter createCertificateSelector(
			RecipientInfo info) throws IOException {
		X509CertificateSelector certificateSelector = new X509CertificateSelector();

		IssuerAndSerialNumber cert = info.getIssuerAndSerialNumber();
		certificateSelector.setSerialNumber(cert.getSerialNumber().getValue());
		certificateSelector.setIssuer(cert.getIssuer().derEncoded());

		return certificateSelector;
	}

	/**
	 * Supplies the certificate used to choose the recipient and decrypts that recipient's key; it
	 * stays null until setDevice is called.
	 */
	private IDecryptor device;

	public PKCS7EnvelopedDataDecoder() {
		super();
	}

	/**
	 * Decrypts the content with the clear content encryption key, using the algorithm OID and
	 * DER-encoded parameters taken from the message. Failures in encoding the parameters and
	 * failures in symmetric decryption both surface as DecryptorException.
	 */
	protected byte[] basicDecrypt(EncryptedContentInfo encryptedContentInfo,
			byte[] cek) throws DecryptorException {
		byte[] encryptedContent = encryptedContentInfo.getEncryptedContent()
				.getBytes();

		ContentEncryptionAlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo
				.getContentEncryptionAlgorithmIdentifier();
		String encryptionAlgorithm = contentEncryptionAlgorithm.getAlgorithm();
		byte[] parameters = null;
		try {
			parameters = contentEncryptionAlgorithm.getParametersEncoded();
		} catch (IOException e) {
			throw new DecryptorException(e);
		}
		ISymmetricCryptHandler cryptHandler = lookupDataDecryptor(encryptionAlgorithm);
		if (cryptHandler == null) {
			throw new DecryptorException(
					"Unknown data encryption algorithm: " + encryptionAlgorithm); //$NON-NLS-1$
		}
		try {
			ByteArrayLocator locator = new ByteArrayLocator(encryptedContent,
					"temp", "unknown"); //$NON-NLS-1$ //$NON-NLS-2$
			KeyEncryptedData encryptedData = new KeyEncryptedData(locator,
					encryptionAlgorithm, cek, parameters);
			return cryptHandler.decrypt(encryptedData);
		} catch (SymmetricDecryptorException e) {
			throw new DecryptorException(e);
		}
	}

	/**
	 * Return the clear text content encryption key (cek) contained in the list
	 * of recipient infos.
	 * 
	 * @param recipientInfos
	 * @return
	 */
	protected byte[] decryptKey(RecipientInfos recipientInfos)
			throws DecryptorException {
		IX509Certificate cert;
		try {
			cert = getDevice().getCertificate();
		} catch (DecryptorException e) {
			throw new DecryptorException(e);
		}
		if (cert == null) {
			throw new DecryptorException("certificate missing"); //$NON-NLS-1$
		}
		// Recipients are tried in message order, and only the first whose selector accepts the
		// device certificate is used. A failure while decrypting that recipient's key is thrown;
		// the next recipient is not tried.
		for (int i = 0; i < recipientInfos.size(); i++) {
			RecipientInfo recipientInfo = recipientInfos.get(i);
			IX509CertificateFilter certificateSelector;
			try {
				certificateSelector = createCertificateSelector(recipientInfo);
			} catch (IOException e) {
				// A recipient whose issuer cannot be encoded is logged and skipped, so later
				// recipients can still match.
				Log.log(Level.WARNING, e.getMessage(), e);
				continue;
			}
			if (!certificateSelector.accept(cert)) {
				continue;
			}

			try {
				// The device is started only once a recipient matches. The finally block stops it
				// again whether the key decryption returns or throws.
				startDevice(getDevice());
				ByteArrayLocator encryptedContentLocator = new ByteArrayLocator(
						recipientInfo.getEncryptedKey().getBytes(), "temp", //$NON-NLS-1$
						"unknown"); //$NON-NLS-1$
				EncryptedData encryptedData = new EncryptedData(
						encryptedContentLocator, recipientInfo
								.getKeyEncryptionAlgorithmIdentifier()
								.getAlgorithm());
				// The device decrypts the recipient's encrypted key with the recipient's key
				// encryption algorithm, and the clear key bytes are read back from the result's
				// locator.
				byte[] result = LocatorTools.getBytes(getDevice().decrypt(
						encryptedData).getLocator());
				return result;
			} catch (TunnelingException e) {
				if (e.getCause() instanceof DecryptorException) {
					throw new DecryptorException(e.getCause());
				}
				throw e;
			} catch (IOException e) {
				throw new DecryptorException(e);
			} catch (SecurityApplicationException e) {
				throw new DecryptorException(e);
			} finally {
				stopDevice(getDevice());
			}
		}
		// Reached when the list is empty or when no recipient accepts the device certificate.
		throw new DecryptorException("no matching certificate provided"); //$NON-NLS-1$
	}

	public IDecryptor getDevice() {
		return device;
	}

	/**
	 * Return a data decryptor for a <code>encryptionAlgorithm</code> encoded
	 * in OID notation.
	 * 
	 * @param encryptionAlgorithm
	 * @return
	 */
	protected ISymmetricCryptHandler lookupDataDecryptor(
			String encryptionAlgorithm) {
		// Returns null when the registry knows no handler for the OID, and basicDecrypt turns that
		// into an error.
		ISymmetricCryptHandler cryptHandler = SymmetricCryptHandlerRegistry.get()
				.lookupHandler(encryptionAlgorithm);
		return cryptHandler;
	}

	/**
	 * Decrypt the enveloped data element and put the clear text result in
	 * <code>target</code>
	 * 
	 * @param cms
	 * @param target
	 * @throws DecryptorException
	 */
	@Override
	public void process(CMS cms, ILocator target) throws DecryptorException {
		EnvelopedData ed = cms.getEnvelopedData();

		// The key is needed by basicDecrypt, so it must be recovered first. The whole clear text
		// is then held in memory and written to the target in one call.
		byte[] cek = decryptKey(ed.getRecipientInfos());

		byte[] result = basicDecrypt(ed.getEncryptedContentInfo(), cek);
		OutputStream os = null;
		try {
			os = target.getOutputStream();
			os.write(result);
		} catch (IOException e) {
			throw new DecryptorException(e);
		} finally {
			StreamTools.close(os);
		}
	}

	public void setDevice(IDecryptor device) {
		this.device = device;
	}

	/**
	 * Devices that do not implement IStartStop are left as they are; stopDevice does the same.
	 */
	protected void startDevice(IDecryptor device) {
		if (device instanceof IStartStop) {
			((IStartStop) device).start();
		}
	}

	protected void stopDevice(IDecryptor device) {
		if (device instanceof IStartStop) {
			((IStartStop) device).stop();
		}
	}

}
