/*
 * Produces PAdES basic signers: the inherited signer factory asks this class for a CMS builder
 * factory and for an encoder, and both are fixed here. The shared builder factory sets up each
 * builder after the parent preparation. It decides whether certificates are included and attaches
 * a timestamp attribute provider only when the arguments name a timestamp creator. The encoder
 * wraps the builder factory and the signer arguments in a detached PKCS#7 encoder.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.method.cms.attribute.encoder.TimestampEncoder;
import de.obvara.security.method.cms.signature.CommonCMSSignatureContainerBuilderFactory;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Signs PDF documents with PAdES basic signatures (ETSI TS 102 778-2): a detached PKCS#7 / CMS
 * signature (sub filter adbe.pkcs7.detached) without further signed attributes; a signature
 * timestamp is added when a timestamp device is given.
 */
public class DSFactoryPAdESBasic extends CMSBasedPDDocumentSignerFactory {

	/**
	 * The CMS builders of PAdES basic signatures.
	 */
	public static class CMSBuilderFactory extends CommonCMSSignatureContainerBuilderFactory {

		@Override
		public String getLabel() {
			return "PKCS#7"; //$NON-NLS-1$
		}

		@Override
		protected void prepareCMSSigner(ICMSSignatureContainerBuilder builder, IArgs args)
				throws ObjectCreationException {
			// The parent preparation runs first, and the settings below follow it.
			super.prepareCMSSigner(builder, args);
			builder.setIncludeCertificates(AdESSignerTools.isIncludeCertificates(args));
			// A timestamp creator is created only when the arguments provide one, so a signature
			// without a timestamp device gets no timestamp attribute.
			if (AdESSignerTools.hasTimestampCreator(args)) {
				ITimestampCreator timestampCreator = AdESSignerTools.createTimestampCreator(args);
				builder.addAttributeProvider(new TimestampEncoder(timestampCreator));
			}
		}
	}

	private static final DSFactoryPAdESBasic INSTANCE = new DSFactoryPAdESBasic();

	/**
	 * getCMSBuilderFactory hands out this single builder factory instance for every signer this
	 * factory creates.
	 */
	private static final CMSBuilderFactory CMS_BUILDER_FACTORY = new CMSBuilderFactory();

	public static DSFactoryPAdESBasic get() {
		return INSTANCE;
	}

	protected DSFactoryPAdESBasic() {
		super();
	}

	@Override
	protected IPDDocumentSignatureEncoder createEncoder(IFactory<ICMSSignatureContainerBuilder> factory,
			IArgs cmsSignerArgs) throws ObjectCreationException {
		return new DSEPKCS7Detached(factory, cmsSignerArgs);
	}

	@Override
	protected IFactory<ICMSSignatureContainerBuilder> getCMSBuilderFactory() {
		return CMS_BUILDER_FACTORY;
	}

	public String getLabel() {
		return "PAdES basic"; //$NON-NLS-1$
	}
}
