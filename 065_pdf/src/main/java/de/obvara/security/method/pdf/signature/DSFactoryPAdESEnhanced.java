/*
 * A singleton factory that creates PDF document signers using DSECAdESDetached encoders and the
 * PAdESEnhanced CMS builder factory. On top of the signer the superclass builds, it checks the
 * validation data options in the arguments. When they ask for validation data, it adds a
 * PDFValidationDataExtender as a post-processor, so the data is attached after signing.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.method.pdf.validation.PDFValidationDataExtender;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory producing instances of PAdES (ISO32000-2)
 * 
 */
@SingletonClass
public class DSFactoryPAdESEnhanced extends CMSBasedPDDocumentSignerFactory {

	private static final DSFactoryPAdESEnhanced INSTANCE = new DSFactoryPAdESEnhanced();

	public static DSFactoryPAdESEnhanced get() {
		return INSTANCE;
	}

	@Override
	protected PDDocumentSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The superclass builds the signer through createEncoder and getCMSBuilderFactory below.
		PDDocumentSigner signer = super.basicCreateInstance(args);

		// configure optional post processing for the enhanced signature
		ISigner digestSigner = AdESSignerTools.getSigner(args);
		ValidationDataOptions options = AdESSignerTools
				.getValidationDataOptions(args);
		if (options.isAddValidationData()) {
			PDFValidationDataExtender extender = new PDFValidationDataExtender();
			extender.setValidationDataOptions(options);
			// The collector is looked up only when the extender asks for it. The signer is adapted
			// to IValidationDataCollector, with null passed as the fallback.
			extender.setValidationDataCollector( () -> { return (IValidationDataCollector) AdapterTools.getAdapter(digestSigner, IValidationDataCollector.class, null); });
			signer.addPostProcessor(extender);
		}
		return signer;
	}

	@Override
	protected IPDDocumentSignatureEncoder createEncoder(
			IFactory<ICMSSignatureContainerBuilder> factory,
			IArgs cmsSignerArgs) throws ObjectCreationException {
		return new DSECAdESDetached(factory, cmsSignerArgs);
	}

	@Override
	protected IFactory<ICMSSignatureContainerBuilder> getCMSBuilderFactory() {
		// This factory supplies the CMS builders that the encoder's store field creates for each
		// signature.
		return CMSSignatureContainerBuilderFactoryPAdESEnhanced.get();
	}

	public String getLabel() {
		return "PAdES basline";
	}

}
