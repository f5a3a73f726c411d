/*
 * Defines the four page rotations as enumeration items whose id is the degree text, with the
 * numeric angle kept alongside; zero is the default.
 */
package de.obvara.pdf.app.page;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * A page rotation; the id is the degrees as text.
 */
public class EnumRotation extends EnumItem {

	static public final EnumMeta<EnumRotation> META = getMeta(EnumRotation.class);

	static public final EnumRotation ROTATE_0 = new EnumRotation("0", 0);

	static public final EnumRotation ROTATE_90 = new EnumRotation("90", 90);

	static public final EnumRotation ROTATE_180 = new EnumRotation("180", 180);

	static public final EnumRotation ROTATE_270 = new EnumRotation("270", 270);

	static {
		ROTATE_0.setDefault();
	}

	private final int degrees;

	/**
	 * Id and degrees are passed separately, so getDegrees gives the number without parsing the id.
	 */
	protected EnumRotation(String id, int degrees) {
		super(id);
		this.degrees = degrees;
	}

	public int getDegrees() {
		return degrees;
	}
}
