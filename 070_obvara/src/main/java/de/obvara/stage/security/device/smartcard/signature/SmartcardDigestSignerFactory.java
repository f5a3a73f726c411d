/*
 * Creates SmartcardDigestSigner processors and describes them to the processor framework through
 * message-bundle description and tip, a fixed label, the signing license state and PKCS#1 support.
 */
package de.obvara.stage.security.device.smartcard.signature;

import com.rentatix.claptz.common.processor.CommonProcessor;
import com.rentatix.security.device.common.signing.CommonDigestSignerFactory;

import de.obvara.stage.product.signlive.SignLive;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.message.MessageBundle;

/**
 * The smartcard device implementation of {@link CommonDigestSignerFactory}
 * 
 */
public class SmartcardDigestSignerFactory extends CommonDigestSignerFactory {

	public static final String ID = SmartcardDigestSignerFactory.class
			.getName();

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Ignores args; every call builds a new signer bound to this factory.
	 */
	protected CommonProcessor basicCreateProcessor(IArgs args) {
		return new SmartcardDigestSigner(this);
	}

	public String getDescription() {
		return Msg.getString("SmartcardDigestSignerFactory.Description");
	}

	public String getLabel() {
		return "signIT smartcard CC";
	}

	public EnumLicenseState getLicenseState() {
		return SignLive.getLicenseStateSign();
	}

	public String getTip() {
		return Msg.getString("SmartcardDigestSignerFactory.Tip");
	}

	/**
	 * Always true for this device.
	 */
	public boolean supportsPkcs1() {
		return true;
	}

}
