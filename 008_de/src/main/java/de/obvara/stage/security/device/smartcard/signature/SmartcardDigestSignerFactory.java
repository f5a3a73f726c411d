/*
 * Creates SmartcardDigestSigner instances, passing the factory itself to each one and ignoring the
 * creation args; license state comes from the same SignLive query that the signer uses.
 */
package de.obvara.stage.security.device.smartcard.signature;

import com.rentatix.security.device.common.signing.CommonDigestSignerFactory;

import de.obvara.stage.product.signlive.SignLive;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for a {@link SmartcardDigestSigner}.
 * 
 */
public class SmartcardDigestSignerFactory extends CommonDigestSignerFactory {

	public static final String ID = SmartcardDigestSignerFactory.class.getName();

	private static final MessageBundle Msg = PACKAGE.Messages;

	protected Object basicCreateInstance( IArgs args)
			throws ObjectCreationException {
		return new SmartcardDigestSigner(this);
	}

	public String getLabel() {
		return "signIT smartcard CC";
	}

	public EnumLicenseState getLicenseState() {
		return SignLive.getLicenseStateSign();
	}

	/**
	 * Always reports PKCS#1 support for the signers it creates.
	 */
	public boolean supportsPkcs1() {
		return true;
	}
}
