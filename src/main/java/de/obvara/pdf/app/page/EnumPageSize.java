/*
 * Defines a fixed set of portrait page sizes as enumeration items, each keeping its width and
 * height in points; A4 is the enumeration's default.
 */
package de.obvara.pdf.app.page;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * A standard page size in points (1/72 inch), portrait.
 */
public class EnumPageSize extends EnumItem {

	static public final EnumMeta<EnumPageSize> META = getMeta(EnumPageSize.class);

	static public final EnumPageSize A3 = new EnumPageSize("A3", 842, 1191);

	static public final EnumPageSize A4 = new EnumPageSize("A4", 595, 842);

	static public final EnumPageSize A5 = new EnumPageSize("A5", 420, 595);

	/**
	 * At 72 points per inch, 612 by 792 points is 8.5 by 11 inches.
	 */
	static public final EnumPageSize LETTER = new EnumPageSize("Letter", 612, 792);

	static public final EnumPageSize LEGAL = new EnumPageSize("Legal", 612, 1008);

	static {
		A4.setDefault();
	}

	private final float width;

	private final float height;

	/**
	 * Width and height are stored as given; every constant here passes the smaller side as width,
	 * which keeps the portrait order.
	 */
	protected EnumPageSize(String id, float width, float height) {
		super(id);
		this.width = width;
		this.height = height;
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}
}
