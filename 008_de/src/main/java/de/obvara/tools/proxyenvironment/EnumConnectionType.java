/*
 * Defines the three connection types a proxy environment can use (direct, proxy and system), with
 * DIRECT marked as the default and identity checks for each constant.
 */
package de.obvara.tools.proxyenvironment;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

public class EnumConnectionType extends EnumItem {

	public static final EnumConnectionType DIRECT = new EnumConnectionType(
			"direct");

	public static final EnumMeta<EnumConnectionType> META = getMeta(EnumConnectionType.class);

	public static final EnumConnectionType PROXY = new EnumConnectionType(
			"proxy");

	public static final EnumConnectionType SYSTEM = new EnumConnectionType(
			"system");

	static {
		// This runs after all three constants exist, so the default is set only once every item
		// has been created.
		DIRECT.setDefault();
	}

	public EnumConnectionType(String id) {
		super(id);
	}

	public boolean isDirect() {
		// This compares by reference, so only the shared constant itself answers true, not another
		// instance built with the same id.
		return this == DIRECT;
	}

	public boolean isProxy() {
		return this == PROXY;
	}

	public boolean isSystem() {
		return this == SYSTEM;
	}
}
