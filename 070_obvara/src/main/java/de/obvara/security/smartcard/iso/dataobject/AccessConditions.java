package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvElementBasedObject;

/**
 * A list of file access conditions.
 * <p>
 * Wraps a TLV element 86h
 */
public class AccessConditions extends TlvElementBasedObject {

	/**
	 * A condition indicating that the operation will always succeed for this
	 * card file.
	 */
	public static int AC_ALWAYS = 0x00;

	/**
	 * A condition indicating that the operation will never succeed for this
	 * card file.
	 */
	public static int AC_NEVER = 0xff;

	/**
	 * Tag 86h, which marks this element inside an FCP template.
	 */
	public static final int TAG = 0x86;

	/**
	 * Individual conditions are not decoded here. The element is only wrapped.
	 */
	public AccessConditions(TlvElement element) {
		super(element);
	}
}
