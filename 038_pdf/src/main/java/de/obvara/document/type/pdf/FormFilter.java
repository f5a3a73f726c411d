/*
 * Defines an enumeration with three items, all, include and exclude, registered through EnumMeta.
 */
package de.obvara.document.type.pdf;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessage;

public class FormFilter extends EnumItem {
	static public final EnumMeta META = getMeta(FormFilter.class);

	static public final FormFilter ALL = new FormFilter("all");
	static public final FormFilter INCLUDE = new FormFilter("include");
	static public final FormFilter EXCLUDE = new FormFilter("exclude");
	static {
		// ALL is marked as the default only after all three items exist.
		ALL.setDefault();
	}

	public FormFilter(String id) {
		super(id);
	}

	public FormFilter(String id, IMessage label) {
		super(id, label);
	}

	public FormFilter(String id, String label) {
		super(id, label);
	}
}
