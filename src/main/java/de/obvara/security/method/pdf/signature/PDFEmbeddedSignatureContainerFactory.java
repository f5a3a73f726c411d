package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.cms.signature.CMSBasedSignatureContainer;
import de.obvara.security.method.cms.signature.CMSSignatureContainer;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.locator.ByteArrayLocator;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

/**
 * Reads the signature container embedded in a PDF signature dictionary: a factory registered for
 * its /SubFilter (adbe.x509.rsa_sha1) reads it, otherwise /Contents is a CMS SignedData
 * (adbe.pkcs7.detached, ETSI.CAdES.detached, adbe.pkcs7.sha1 or an ETSI.RFC3161 time-stamp token).
 */
public class PDFEmbeddedSignatureContainerFactory {

	public static final COSName CN_ADOBE_PKCS7_SHA1 = COSName.constant("adbe.pkcs7.sha1");

	private static final PDFEmbeddedSignatureContainerFactory INSTANCE = new PDFEmbeddedSignatureContainerFactory();

	public static PDFEmbeddedSignatureContainerFactory instance() {
		return INSTANCE;
	}

	private final List<ISignatureContainerFactory> factories = List.of(new SignatureFactoryX509RsaSha1());

	/**
	 * The container of pdSignature, <code>null</code> if /Contents is empty or no CMS SignedData.
	 */
	public ISignatureContainer createSignatureContainer(PDSignature pdSignature)
			throws IOException, GeneralSecurityException {
		COSName subFilter = pdSignature.getSubFilter();
		for (ISignatureContainerFactory factory : factories) {
			if (factory.getEncoding().equals(subFilter)
					&& (factory.getName() == null || factory.getName().equals(pdSignature.getFilter()))) {
				return factory.createSignatureContainer(pdSignature);
			}
		}
		byte[] content = pdSignature.getContentBytes();
		if (content == null || content.length == 0) {
			return null;
		}
		CMSBasedSignatureContainer<?> result = CMSSignatureContainer.getSignatureContainer(null,
				new ByteArrayLocator(content, "signature.p7s"));
		if (result != null && CN_ADOBE_PKCS7_SHA1.equals(subFilter)) {
			// the digest of the byte ranges is embedded as signed content
			return new Pkcs7Sha1SignatureContainer(result.getCms());
		}
		return result;
	}
}
