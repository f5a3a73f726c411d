package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A signature DSEncoder creating a detached CMS/PKCS7 signature that will be
 * placed into the PDF document.
 * 
 */
public class DSEPKCS7Detached extends DSECMSBased {

	/**
	 * Field with sub-filter adbe.pkcs7.detached. The filter name comes from the base class, which
	 * picks it by key algorithm.
	 */
	private class StoreSignatureField extends StoreSignatureFieldCMSBased {

		/**
		 * The sub-filter name for detached PKCS7 signatures.
		 */
		private COSName CN_ADOBE_PKCS7 = COSName.constant("adbe.pkcs7.detached");

		public StoreSignatureField() {
			super();
		}

		public StoreSignatureField(COSName filterName) {
			super(filterName);
		}

		@Override
		public COSName getSubFilterName() {
			return CN_ADOBE_PKCS7;
		}

	}

	/**
	 * Standard constructor using a ICMSSignatureContainerBuilder factory for
	 * creating the required CMS document instances for every signature.
	 * 
	 * @param builder
	 *            A args factory producing a ICMSSignatureContainerBuilder.
	 * @param cmsSignerArgs
	 *            The default arguments the CMSSignatureContainerBuilder should
	 *            be build with.
	 * @throws ObjectCreationException
	 */
	public DSEPKCS7Detached(IFactory<ICMSSignatureContainerBuilder> builder,
			IArgs cmsSignerArgs) throws ObjectCreationException {
		super(builder, cmsSignerArgs);
	}

	/**
	 * Called from DSECMSBased.createStoreSignatureField with PPKLite or the ECDSA filter name
	 * already chosen.
	 */
	@Override
	protected StoreSignatureFieldCMSBased createStoreSignatureField(
			COSName filterName) {
		StoreSignatureField storeField = new StoreSignatureField(filterName);
		return storeField;
	}

}
