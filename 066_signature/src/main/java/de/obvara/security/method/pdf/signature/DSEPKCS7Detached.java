/*
 * Encodes signatures with the adbe.pkcs7.detached subfilter, using the CMS-based encoder's
 * behaviour unchanged and supplying only this subfilter name.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSName;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

/**
 * The "adbe.pkcs7.detached" encoder implementation.
 * 
 */
public class DSEPKCS7Detached extends DSECMSBased {

	private static final COSName CN_ADOBE_PKCS7 = COSName
			.constant("adbe.pkcs7.detached");

	public DSEPKCS7Detached(IFactory<ICMSSignatureContainerBuilder> builder,
			IArgs cmsSignerArgs) {
		super(CN_ADOBE_PKCS7, builder, cmsSignerArgs);
	}

}
