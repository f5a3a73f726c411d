package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Base class for factories with signer creation based on CMS standards.
 */
public abstract class CMSBasedPDDocumentSignerFactory extends
		CommonPDDocumentSignerFactory {

	protected CMSBasedPDDocumentSignerFactory() {
		super();
	}

	/**
	 * Builds the encoder from the subclass's CMS builder factory.
	 */
	@Override
	protected PDDocumentSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		IPDDocumentSignatureEncoder signatureEncoder = createEncoder(
				getCMSBuilderFactory(), args);
		PDDocumentSigner signer = new PDDocumentSigner(signatureEncoder);
		signer.setAdditionalInfoSet(PDDocumentSignerTools.getAdditionalInfoSet(args));
		IAppearanceCreator appearanceCreator = PDDocumentSignerTools.getAppearanceCreator(args);
		// If no appearance creator is configured, fall back to a certificate-based one for the
		// signer named in args.
		if (appearanceCreator == null) {
			appearanceCreator = PDDocumentSignerTools.createCertificateAppearanceCreator(AdESSignerTools.getSigner(args));
		}
		signer.setAppearanceCreator(appearanceCreator);
		return signer;
	}

	/**
	 * Create an {@link IPDDocumentSignatureEncoder}. The encoder will implement
	 * all aspects of how a PDF document is signed. The {@link IFactory factory}
	 * is used to create the {@link ICMSSignatureContainerBuilder encoder}.
	 * 
	 * @param cmsBuilderFactory
	 *            A {@link IFactory factory} to create the {@link ICMSSignatureContainerBuilder encoder}.
	 * @param args
	 *            The signer {@link IArgs configuration}.
	 * @return The encoder.
	 * @throws ObjectCreationException
	 */
	protected abstract IPDDocumentSignatureEncoder createEncoder(
			IFactory<ICMSSignatureContainerBuilder> cmsBuilderFactory,
			IArgs args) throws ObjectCreationException;

	/**
	 * Return a factory to create the {@link ICMSSignatureContainerBuilder encoder}.
	 * 
	 * @return The factory.
	 */
	protected abstract IFactory<ICMSSignatureContainerBuilder> getCMSBuilderFactory();
}
