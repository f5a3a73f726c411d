/*
 * Enumerates three signature permission levels, each with a numeric value from 1 to 3. Labels come
 * from the package message bundle, and NONE is marked as the default.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

/**
 * The signature permission levels, provides constants.
 * 
 */
public class EnumPermissions extends EnumItem {
	/**
	 * Static fields initialise in declaration order, so Msg must stay above the constants. The
	 * constants call Msg.getString through the two-argument constructor.
	 */
	static private IMessageBundle Msg = PACKAGE.Messages;

	final static public EnumMeta META = getMeta(EnumPermissions.class);

	final static public EnumPermissions NONE = new EnumPermissions("none", 1);
	final static public EnumPermissions FORMFILLING = new EnumPermissions(
			"formFilling", 2);
	final static public EnumPermissions FORMFILLING_COMMENTS = new EnumPermissions(
			"formFillingAndComments", 3);

	static {
		NONE.setDefault();
	}

	private int value;

	public EnumPermissions(String id, int value) {
		// The label key is built from the id. For example, "formFilling" looks up
		// "EnumPermissions.Label_formFilling".
		this(id, Msg.getString("EnumPermissions.Label_" + id), value);
	}

	public EnumPermissions(String id, String label, int value) {
		super(id, label);
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
