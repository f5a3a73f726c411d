package de.obvara.pdf.app.page;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * How a viewer shows a document when opened (/PageMode of the catalog); the id is the PDF name.
 */
public class EnumPageMode extends EnumItem {

	static public final EnumMeta<EnumPageMode> META = getMeta(EnumPageMode.class);

	static public final EnumPageMode UseNone = new EnumPageMode("UseNone");

	static public final EnumPageMode UseOutlines = new EnumPageMode("UseOutlines");

	static public final EnumPageMode UseThumbs = new EnumPageMode("UseThumbs");

	static public final EnumPageMode FullScreen = new EnumPageMode("FullScreen");

	static public final EnumPageMode UseOC = new EnumPageMode("UseOC");

	static public final EnumPageMode UseAttachments = new EnumPageMode("UseAttachments");

	static {
		UseNone.setDefault();
	}

	protected EnumPageMode(String id) {
		super(id);
	}
}
