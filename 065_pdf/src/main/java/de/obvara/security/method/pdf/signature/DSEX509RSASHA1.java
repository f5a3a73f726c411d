/*
 * Signs PDFs with the adbe.x509.rsa_sha1 sub-filter. In this scheme /Contents holds the raw
 * signature value wrapped in a DER OCTET STRING, and /Cert holds the signer's certificate path.
 * initialize takes the key size and path from the signer before the superclass reserves content
 * space, and it fills /Cert afterwards. signByteRange digests the byte range, by default with
 * SHA-1, and blocks on the signer's result.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISignatureData;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.ToBeSignedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.exception.ExceptionTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.concurrent.ExecutionException;

import org.bouncycastle.asn1.DEROctetString;

public class DSEX509RSASHA1 extends CommonPDDocumentSignatureEncoder {

	/**
	 * A signature DSEncoder using a X509 certificate as defined in PKCS#7.
	 */
	private class StoreSignatureField extends AbstractStoreSignatureField {

		/**
		 * The sub-filter name adbe.x509.rsa_sha1.
		 */
		private final COSName CN_ADOBE_X509_RSA_SHA1 = COSName
				.constant("adbe.x509.rsa_sha1");

		/**
		 * Measured in bytes, not bits. For example, a 2048-bit key gives (2048 + 7) / 8 = 256, and
		 * a 2047-bit key also rounds up to 256.
		 */
		private int keySize;

		private IX509PublicKeyCertificate[] certChain = new IX509PublicKeyCertificate[0];

		public StoreSignatureField() {
			super(CN_ADOBE_PPKLITE);
		}

		public StoreSignatureField(COSName filterName) {
			super(filterName);
		}

		/**
		 * .. Add additional certificates to the field.
		 */
		private void addCertificates() {
			// /Cert gets the concatenated DER encodings of certChain, the signer's certificate path
			// set in initialize.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try {
				try {
					// Each certificate's DER encoding is appended in path order. If encoding
					// fails, the loop stops, and /Cert gets only what was written so far.
					for (int k = 0; k < certChain.length; k++) {
						bout.write(certChain[k].getEncoded());
					}
				} catch (CertificateEncodingException e) {
				} catch (IOException e) {
				}
			} finally {
				try {
					bout.close();
				} catch (IOException e) {
				}
			}
			getPdSignature().setCert(bout.toByteArray());
		}

		@Override
		protected byte[] encodeContent(byte[] content) throws IOException {
			if (content == null) {
				return null;
			}
			// Wrapping the raw signature value adds a DER tag and length ahead of it, which
			// getContentSize accounts for.
			DEROctetString octs = new DEROctetString(content);
			return ASN1Tools.toByteArray(octs);
		}

		@Override
		protected int getContentSize() {
			// The extra bytes cover the octet string header. A 256-byte value needs tag 0x04 plus
			// the length bytes 0x82 0x01 0x00, so 2048-bit keys reserve 260 bytes. Shorter keys
			// reserve keySize + 3.
			int size;
			if (getKeySize() < 256) {
				size = getKeySize() + 3;
			} else {
				size = getKeySize() + 4;
			}
			return size;
		}

		@Override
		protected IDevice getDevice() {
			return getSigner().getDevice();
		}

		public int getKeySize() {
			return keySize;
		}

		@Override
		public COSName getSubFilterName() {
			return CN_ADOBE_X509_RSA_SHA1;
		}

		@Override
		public void initialize(PDSignature pdSignature) {
			// The key size in bytes of the signer's certificate, needed before super creates the
			// content proxy that reserves getContentSize().
			keySize = (getSigner().getCertificatePath()[0].getKeyBitSize() + 7) / 8;
			// The chain is read here before addCertificates runs, which turns it into /Cert.
			certChain = getSigner().getCertificatePath();
			super.initialize(pdSignature);
			addCertificates();
		}

		@Override
		protected byte[] signByteRange(PDSignatureByteRange byteRange)
				throws SecurityApplicationException, IOException {
			IDigest digest = DigestTools.digest(getDigester(), byteRange);
			try {
				// get() blocks until the signer has finished, so this encoder always signs
				// synchronously.
				ISignatureData signature = getSigner()
						.sign(ToBeSignedData.create(digest)).get();
				return signature.getEncodedSignature();
			} catch (ExecutionException e) {
				throw ExceptionTools.getCause(e,
						SecurityApplicationException.class,
						(c) -> {
							return new SecurityApplicationException(c);
						});
			} catch (InterruptedException e) {
				// An interrupt while waiting is reported as a SecurityApplicationException.
				throw new SecurityApplicationException(e);
			}
		}
	}

	private IDigester digester;

	private ISigner signer;

	public DSEX509RSASHA1(ISigner signer) {
		this(signer, DigestTools.createDigesterSHA1());
	}

	/**
	 * 
	 * @param signer
	 *            The signer
	 * @param digester
	 *            The digester.
	 */
	public DSEX509RSASHA1(ISigner signer, IDigester digester) {
		this.signer = signer;
		this.digester = digester;
	}

	@Override
	protected IStoreSignatureField createStoreSignatureField() {
		StoreSignatureField storeField = new StoreSignatureField();
		return storeField;
	}

	public IDigester getDigester() {
		return digester;
	}

	public ISigner getSigner() {
		return signer;
	}

}
