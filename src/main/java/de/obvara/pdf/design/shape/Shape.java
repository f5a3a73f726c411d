package de.obvara.pdf.design.shape;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.EnumResize;
import de.obvara.tools.enumeration.common.IResize;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.Dimension2D_Double;
import de.obvara.tools.geometry.PointSpec;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;

/**
 * An element of an appearance design, laid out in its container and drawn into a content
 * stream.
 * <p>
 * Arguments: "size" and "position" ("100%x100%", "120x40"; position is the lower left corner),
 * "align" ("horizontal;vertical[;resize]" with start, center, end; vertical start is the top;
 * resize never, shrink, grow, fill). The size is the size spec (the container if none), reduced
 * to the content's preferred size unless the resize grows or fills; without a position the
 * shape is aligned in its container.
 */
abstract public class Shape {

	static protected PointSpec parseSpec(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String[] parts = text.trim().toLowerCase().split("\\s*[x,;]\\s*");
		if (parts.length != 2) {
			throw new IllegalArgumentException("not a size or position: " + text);
		}
		boolean percent = parts[0].endsWith("%") || parts[1].endsWith("%");
		double x = Double.parseDouble(parts[0].replace("%", ""));
		double y = Double.parseDouble(parts[1].replace("%", ""));
		return percent ? PointSpec.percent(x, y) : PointSpec.absolute(x, y);
	}

	private RectAlignment alignment = new RectAlignment();

	private PointSpec sizeSpec;

	private PointSpec positionSpec;

	private Dimension2D size = new Dimension2D_Double();

	private Point2D position = new Point2D.Double();

	protected Shape() {
		super();
	}

	/**
	 * Draw this shape at its position.
	 */
	public void draw(IDrawContext context) {
		CSCreator creator = context.getCreator();
		creator.saveState();
		creator.transform(1, 0, 0, 1, (float) position.getX(), (float) position.getY());
		drawContent(context);
		creator.restoreState();
	}

	/**
	 * Draw the content into the box (0, 0, size).
	 */
	abstract protected void drawContent(IDrawContext context);

	public RectAlignment getAlignment() {
		return alignment;
	}

	public Point2D getPosition() {
		return position;
	}

	public PointSpec getPositionSpec() {
		return positionSpec;
	}

	/**
	 * The natural size of the content given the space available.
	 */
	abstract protected Dimension2D getPreferredSize(IDrawContext context, Dimension2D available);

	/**
	 * The size of the last layout.
	 */
	public Dimension2D getSize() {
		return size;
	}

	public PointSpec getSizeSpec() {
		return sizeSpec;
	}

	protected void init(IArgs args) {
		if (args == null) {
			return;
		}
		sizeSpec = parseSpec(ArgTools.getString(args, "size", null));
		positionSpec = parseSpec(ArgTools.getString(args, "position", null));
		String align = ArgTools.getString(args, "align", null);
		boolean implicitResize = ArgTools.getBoolStrict(args, "implicitResize", false);
		RectAlignment newAlignment = new RectAlignment();
		if (implicitResize) {
			newAlignment.setHorizontalResize(EnumResize.SHRINK);
			newAlignment.setVerticalResize(EnumResize.SHRINK);
		}
		if (align != null) {
			String[] parts = align.split("\\s*;\\s*");
			if (parts.length > 0 && !parts[0].isEmpty()) {
				newAlignment.setHorizontalAlignment(EnumAlignment.META.getItemOrDefault(parts[0]));
			}
			if (parts.length > 1 && !parts[1].isEmpty()) {
				newAlignment.setVerticalAlignment(EnumAlignment.META.getItemOrDefault(parts[1]));
			}
			if (parts.length > 2 && !parts[2].isEmpty()) {
				EnumResize resize = EnumResize.META.getItemOrDefault(parts[2]);
				newAlignment.setHorizontalResize(resize);
				newAlignment.setVerticalResize(resize);
			}
		}
		alignment = newAlignment;
	}

	/**
	 * Compute size and position in a container of containerSize.
	 */
	public void layout(IDrawContext context, Dimension2D containerSize) {
		double cw = containerSize.getWidth();
		double ch = containerSize.getHeight();
		Dimension2D spec = sizeSpec == null ? new Dimension2D_Double(cw, ch)
				: toDimension(sizeSpec.resolve(containerSize));
		double w = Math.min(spec.getWidth(), cw);
		double h = Math.min(spec.getHeight(), ch);
		Dimension2D preferred = getPreferredSize(context, new Dimension2D_Double(w, h));
		w = resized(alignment.getHorizontalResize(), w, preferred.getWidth(), cw);
		h = resized(alignment.getVerticalResize(), h, preferred.getHeight(), ch);
		size = new Dimension2D_Double(Math.max(w, 0), Math.max(h, 0));
		if (positionSpec != null) {
			position = positionSpec.resolve(containerSize);
		} else {
			double hw = alignment.getHorizontalAlignment().getWeight() / 100.0;
			double vw = alignment.getVerticalAlignment().getWeight() / 100.0;
			position = new Point2D.Double((cw - size.getWidth()) * hw, (ch - size.getHeight()) * (1 - vw));
		}
	}

	protected double resized(IResize resize, double spec, double preferred, double container) {
		if (resize == null) {
			return Math.min(spec, preferred);
		}
		if (resize.isFill()) {
			return spec;
		}
		if (resize.isGrow()) {
			return Math.min(Math.max(spec, preferred), container);
		}
		return Math.min(spec, preferred);
	}

	public void setAlignment(RectAlignment alignment) {
		this.alignment = alignment == null ? new RectAlignment() : alignment;
	}

	public void setPositionSpec(PointSpec positionSpec) {
		this.positionSpec = positionSpec;
	}

	public void setSizeSpec(PointSpec sizeSpec) {
		this.sizeSpec = sizeSpec;
	}

	static protected Dimension2D toDimension(Point2D point) {
		return new Dimension2D_Double(point.getX(), point.getY());
	}
}
