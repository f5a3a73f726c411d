package de.obvara.security.app.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.Message;
import de.obvara.tools.message.MessageBundle;

public class EnumValidityModel extends EnumItem {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta META = getMeta(EnumValidityModel.class);

	/**
	 * lookupItem uses these OIDs to map an extension or policy OID back to a model.
	 */
	public static final EnumValidityModel CHAIN = new EnumValidityModel(
			"chain", "1.3.6.1.4.1.8301.3.5.1"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final EnumValidityModel SHELL = new EnumValidityModel(
			"shell", "1.3.6.1.4.1.8301.3.5.2"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * HYBRID and HYBRID_FALLBACK carry no OID, so lookupItem never returns them.
	 */
	public static final EnumValidityModel HYBRID = new EnumValidityModel(
			"hybrid"); //$NON-NLS-1$

	/**
	 * Shares SHELL's OID, so lookupItem returns whichever of the two META.getItems lists first.
	 */
	public static final EnumValidityModel SHELL_FALLBACK = new EnumValidityModel(
			"shellFallback", "1.3.6.1.4.1.8301.3.5.2"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final EnumValidityModel HYBRID_FALLBACK = new EnumValidityModel(
			"hybridFallback"); //$NON-NLS-1$

	static {
		// HYBRID_FALLBACK is the default.
		HYBRID_FALLBACK.setDefault();
	}

	/**
	 * 
	 * @param oid
	 *            The oid as used e.g. in the f_S_kriterien extensions or
	 *            PolicyDs
	 * @return The validity model with this oid or null.
	 */
	public static EnumValidityModel lookupItem(String oid) {
		// oid must not be null; an OID matching no item yields null.
		EnumItem[] items = META.getItems();
		for (int i = 0, l = items.length; i < l; i++) {
			EnumValidityModel item = (EnumValidityModel) items[i];
			if (oid.equals(item.getOID())) {
				return item;
			}
		}
		return null;
	}

	private String oid;

	public EnumValidityModel(String name) {
		// The label key is built from the name, e.g. "EnumValidityModel.Label_chain".
		super(name, new Message(Msg,
				"EnumValidityModel.Label_" + name));
	}

	public EnumValidityModel(String name, String oid) {
		this(name);
		this.oid = oid;
	}

	/**
	 * 
	 * @return The oid as used e.g. in the f_S_kriterien extensions or PolicyDs
	 */
	public String getOID() {
		return oid;
	}
}
