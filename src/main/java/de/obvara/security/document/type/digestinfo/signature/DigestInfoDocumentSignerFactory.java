package de.obvara.security.document.type.digestinfo.signature;

import de.obvara.document.model.IDocument;
import de.obvara.document.model.IDocumentType;
import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.document.type.digestinfo.DigestInfoDocumentType;
import de.obvara.security.method.cms.signature.CMSSignatureContainerBuilderFactoryCAdES;
import de.obvara.security.method.cms.signature.CommonCMSSignatureContainerBuilderFactory;
import de.obvara.security.method.pdf.signature.CMSSignatureContainerBuilderFactoryPAdESEnhanced;
import de.obvara.security.processor.signature.CommonDocumentSignerFactory;
import de.obvara.security.signature.etsi.service.SignatureCreationService;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the {@link DigestInfoDocumentSigner} of a DigestInfo document. The argument "format"
 * (as the gears device sends it: "CAdES-B", "CMS/PAdES-B") selects the CMS builder of its family;
 * without a format the signature value itself is the result.
 */
public class DigestInfoDocumentSignerFactory extends CommonDocumentSignerFactory {

	public static final String ID = DigestInfoDocumentSignerFactory.class.getName();

	/**
	 * The CMS builder factory of format, null for no format or one of another family.
	 */
	protected static CommonCMSSignatureContainerBuilderFactory getCMSBuilderFactory(String format) {
		if (format == null) {
			return null;
		}
		if (format.startsWith("CAdES")) {
			return CMSSignatureContainerBuilderFactoryCAdES.get();
		}
		if (format.startsWith("CMS/PAdES")) {
			return CMSSignatureContainerBuilderFactoryPAdESEnhanced.get();
		}
		return null;
	}

	@Override
	protected CommonProcessor basicCreateDocumentProcessor(IDocument doc, IArgs args)
			throws ObjectCreationException {
		checkSignatureFormat(args);
		DigestInfoDocumentSigner signer = new DigestInfoDocumentSigner(this, doc);
		signer.setCMSBuilderFactory(getCMSBuilderFactory(SignatureCreationService.getFormat(args, null)));
		return signer;
	}

	@Override
	public boolean supports(IDocumentType docType) {
		return docType != null && DigestInfoDocumentType.ID.equals(docType.getId());
	}

	@Override
	public boolean supports(String format) {
		return getCMSBuilderFactory(format) != null;
	}
}
