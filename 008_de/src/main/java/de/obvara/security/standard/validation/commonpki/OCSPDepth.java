package de.obvara.security.standard.validation.commonpki;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.MessageBundle;

/**
 * This class determines how the OCSP check is performed
 * 
 */
public class OCSPDepth extends EnumItem {

	/**
	 * Msg must stay declared above the item constants. Static fields initialise in textual order,
	 * and the constructor reads Msg.
	 */
	final private static MessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta META = getMeta(OCSPDepth.class);

	public static final OCSPDepth EE_ONLY = new OCSPDepth("eeOnly");

	public static final OCSPDepth EE_CHAIN = new OCSPDepth("eeChain");

	/**
	 * perform ocsp certificate lookups for all certificates in the chain
	 */
	public static final OCSPDepth FULL = new OCSPDepth("full");

	static {
		// EE_CHAIN becomes the default item of META.
		EE_CHAIN.setDefault();
	}

	/**
	 * @param itemName
	 */
	public OCSPDepth(String itemName) {
		// Each item needs a bundle key of the form "OCSPDepth.Label_" + name, for example
		// "OCSPDepth.Label_full".
		super(itemName, Msg.getString("OCSPDepth.Label_" + itemName));
	}

}
