/*
 * Draws lines of text in a standard font. getPreferredSize measures the lines at the set font size
 * with a fixed leading factor. drawContent recomputes a possibly smaller size through fittingSize
 * so that all lines fit the laid-out box. It then writes each line from the top down, offset
 * horizontally by the alignment weight.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.font.PDFont;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.Dimension2D_Double;

import java.awt.geom.Dimension2D;

/**
 * Lines of text (split at line breaks) in a standard font ("font", default Helvetica) of
 * "fontSize" (default 10), shrunk to fit the box, aligned by the horizontal alignment.
 */
public class Text extends Shape {

	static public final float LEADING = 1.2f;

	static public Text create(IArgs args) {
		Text shape = new Text();
		shape.init(args);
		return shape;
	}

	private String text = "";

	private String fontName;

	private float fontSize = 10;

	protected Text() {
		super();
	}

	@Override
	protected void drawContent(IDrawContext context) {
		String[] lines = getLines();
		if (lines.length == 0 || getSize().getWidth() <= 0 || getSize().getHeight() <= 0) {
			return;
		}
		PDFont font = context.getFont(fontName);
		float size = fittingSize(font, getSize().getWidth(), getSize().getHeight());
		CSCreator creator = context.getCreator();
		creator.setNonStrokeColorGray(0);
		double hw = getAlignment().getHorizontalAlignment().getWeight() / 100.0;
		// Ascent is given in thousandths of the font size, so the first baseline sits one ascent
		// below the top of the box.
		float ascent = font.getAscent() / 1000f * size;
		float y = (float) getSize().getHeight() - ascent;
		for (String line : lines) {
			float width = font.getWidth(line) * size;
			float x = (float) ((getSize().getWidth() - width) * hw);
			creator.textSetFont(null, font, size);
			creator.textLineMoveTo(x, y);
			creator.textShow(line);
			// Baselines are size × 1.2 apart; at size 10 the lines are 12 points apart.
			y -= size * LEADING;
		}
		creator.textEnd();
	}

	/**
	 * The font size (at most the set size) at which the lines fit width by height.
	 */
	protected float fittingSize(PDFont font, double width, double height) {
		String[] lines = getLines();
		float maxWidth = 0;
		for (String line : lines) {
			maxWidth = Math.max(maxWidth, font.getWidth(line));
		}
		float size = fontSize;
		if (maxWidth > 0) {
			// Width limit: if the widest line measures 5 at size 1, a 40-wide box caps the size at
			// 8.
			size = (float) Math.min(size, width / maxWidth);
		}
		if (lines.length > 0) {
			// Height limit: three lines in a 30-high box allow 30 / (3 × 1.2) ≈ 8.33, and the
			// smaller of the two limits wins.
			size = (float) Math.min(size, height / (lines.length * LEADING));
		}
		return Math.max(size, 0);
	}

	public String getFontName() {
		return fontName;
	}

	public float getFontSize() {
		return fontSize;
	}

	protected String[] getLines() {
		if (text == null || text.isEmpty()) {
			return new String[0];
		}
		// Splits at CRLF, LF or CR; String.split drops trailing empty lines but keeps interior
		// ones.
		return text.split("\\r?\\n|\\r");
	}

	@Override
	protected Dimension2D getPreferredSize(IDrawContext context, Dimension2D available) {
		String[] lines = getLines();
		PDFont font = context.getFont(fontName);
		float width = 0;
		for (String line : lines) {
			// The preferred size ignores the available space, so shrinking to fit happens only
			// when drawing.
			width = Math.max(width, font.getWidth(line) * fontSize);
		}
		return new Dimension2D_Double(width, lines.length * fontSize * LEADING);
	}

	public String getText() {
		return text;
	}

	@Override
	protected void init(IArgs args) {
		super.init(args);
		if (args != null) {
			text = ArgTools.getString(args, "text", text);
			fontName = ArgTools.getString(args, "font", null);
			fontSize = ArgTools.getFloatStrict(args, "fontSize", fontSize);
		}
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}
}
