package de.obvara.pdf.layout.html.parser;

import de.obvara.layout.CAlignment;

/**
 * A CSS background-position as alignments: horizontal LEFT, CENTER or RIGHT and vertical TOP,
 * CENTER or BOTTOM. Keywords and percentages (below 50% is left/top, 50% center, above right/bottom)
 * are understood; one value alone leaves the other axis centered. Null or an empty value means
 * left top.
 */
public class CSSPosition {

	private int hor = CAlignment.LEFT;

	private int ver = CAlignment.TOP;

	public CSSPosition(String position) {
		if (position == null || position.trim().isEmpty()) {
			return;
		}
		String[] parts = position.trim().toLowerCase().split("\\s+");
		boolean horSet = false;
		boolean verSet = false;
		for (int i = 0; i < parts.length && i < 2; i++) {
			String part = parts[i];
			switch (part) {
			case "left":
				hor = CAlignment.LEFT;
				horSet = true;
				break;
			case "right":
				hor = CAlignment.RIGHT;
				horSet = true;
				break;
			case "top":
				ver = CAlignment.TOP;
				verSet = true;
				break;
			case "bottom":
				ver = CAlignment.BOTTOM;
				verSet = true;
				break;
			case "center":
				break;
			default:
				if (part.endsWith("%")) {
					float percent;
					try {
						percent = Float.parseFloat(part.substring(0, part.length() - 1));
					} catch (NumberFormatException e) {
						break;
					}
					// the first value is horizontal, the second vertical
					if (i == 0) {
						hor = percent < 50 ? CAlignment.LEFT : percent > 50 ? CAlignment.RIGHT : CAlignment.CENTER;
						horSet = true;
					} else {
						ver = percent < 50 ? CAlignment.TOP : percent > 50 ? CAlignment.BOTTOM : CAlignment.CENTER;
						verSet = true;
					}
				}
			}
		}
		if (!horSet) {
			hor = CAlignment.CENTER;
		}
		if (!verSet) {
			ver = CAlignment.CENTER;
		}
	}

	public int getHor() {
		return hor;
	}

	public int getVer() {
		return ver;
	}
}
