/*
 * Lays out two child shapes, a graphics shape and a text shape, side by side or stacked, as a
 * single group. Before each layout pass, `layout` temporarily replaces both shapes' alignments
 * with wrapped resize rules and measures each shape twice: once in a default-constructed container
 * and once with one dimension left unbounded. `allocateSpace` then splits the available width or
 * height from those extents, and the shapes get absolute size and position specs. The original
 * alignments are restored, and the two shapes are re-added before the inherited group layout runs.
 * Both shapes must be set before `layout` is called.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.pdf.design.shape.Group;
import de.obvara.pdf.design.shape.IDrawContext;
import de.obvara.pdf.design.shape.Image;
import de.obvara.pdf.design.shape.None;
import de.obvara.pdf.design.shape.Shape;
import de.obvara.pdf.design.shape.Text;
import de.obvara.tools.enumeration.common.EnumBlockLayout;
import de.obvara.tools.enumeration.common.IResize;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.Dimension2D_Double;
import de.obvara.tools.geometry.PointSpec;
import de.obvara.tools.locator.ILocator;

import java.awt.geom.Dimension2D;

/**
 * A group laying out a graphics shape and a text shape according to an
 * {@link EnumBlockLayout}.
 * <p>
 * In a horizontal layout both shapes get the full container height and the
 * width is split between them. In a vertical layout both shapes get the full
 * container width and the height is split between them.
 * <p>
 * The split is computed from the minimum and maximum extent of each shape,
 * leaving a small gap between the two. A shape without any extent leaves the
 * whole space to the other one.
 */
public class ExtendedAppearanceGroup extends Group {
	/**
	 * Wraps an `IResize` so that `isDeflate`, `isEnclose` and `isInflate` always answer true,
	 * while `isFill`, `isGrow`, `isNever` and `isShrink` pass through to the wrapped rule; it is
	 * installed only for the duration of `layout`.
	 */
	private static class ExtendedResize implements IResize {
		private IResize delegate;

		public ExtendedResize(IResize delegate) {
			super();
			this.delegate = delegate;
		}

		public boolean isDeflate() {
			return true;
		}

		public boolean isEnclose() {
			return true;
		}

		@Override
		public boolean isFill() {
			return delegate.isFill();
		}

		@Override
		public boolean isGrow() {
			return delegate.isGrow();
		}

		public boolean isInflate() {
			return true;
		}

		@Override
		public boolean isNever() {
			return delegate.isNever();
		}

		@Override
		public boolean isShrink() {
			return delegate.isShrink();
		}
	};

	/**
	 * Create and initialize a new instance.
	 * 
	 * @param args
	 * @return A new instance.
	 */
	public static ExtendedAppearanceGroup create(IArgs args) {
		ExtendedAppearanceGroup shape = new ExtendedAppearanceGroup();
		// `init` runs here, so a "shapes" argument is rejected at creation time, before any setter
		// can be used.
		shape.init(args);
		return shape;
	}

	/**
	 * Measures the height the shape takes when its width is fixed and the height is bounded only
	 * by `Integer.MAX_VALUE`; as a side effect it leaves the shape laid out at that size.
	 */
	private static double getMaxHeight(Shape shape, IDrawContext drawContext, double width) {
		Dimension2D maxContainerSize = new Dimension2D_Double(width, Integer.MAX_VALUE);
		shape.layout(drawContext, maxContainerSize);
		return shape.getSize().getHeight();
	}

	/**
	 * Width counterpart of `getMaxHeight`: the height is fixed and the width is effectively
	 * unbounded.
	 */
	private static double getMaxWidth(Shape shape, IDrawContext drawContext, double height) {
		Dimension2D maxContainerSize = new Dimension2D_Double(Integer.MAX_VALUE, height);
		shape.layout(drawContext, maxContainerSize);
		return shape.getSize().getWidth();
	}

	/**
	 * Measures the shape in a default-constructed container and reads back the height it settles
	 * on, which serves as the lower bound for the split.
	 */
	private static double getMinHeight(Shape shape, IDrawContext drawContext) {
		Dimension2D minContainerSize = new Dimension2D_Double();
		shape.layout(drawContext, minContainerSize);
		return shape.getSize().getHeight();
	}

	private static double getMinWidth(Shape shape, IDrawContext drawContext) {
		Dimension2D minContainerSize = new Dimension2D_Double();
		shape.layout(drawContext, minContainerSize);
		return shape.getSize().getWidth();
	}

	/**
	 * Installs a copy of the alignment that keeps both alignments and the proportional flag but
	 * wraps both resize rules; it returns the old alignment so the caller can put it back.
	 */
	private static RectAlignment tweakAlignment(Shape shape) {
		RectAlignment previousAlignment = shape.getAlignment();
		RectAlignment newAlignment = new RectAlignment();
		newAlignment.setHorizontalAlignment(previousAlignment
				.getHorizontalAlignment());
		newAlignment.setHorizontalResize(new ExtendedResize(previousAlignment
				.getHorizontalResize()));
		newAlignment.setProportional(previousAlignment.isProportional());
		newAlignment.setVerticalAlignment(previousAlignment
				.getVerticalAlignment());
		newAlignment.setVerticalResize(new ExtendedResize(previousAlignment
				.getVerticalResize()));
		shape.setAlignment(newAlignment);
		return previousAlignment;
	}

	/**
	 * Under this default, `layout` sets no size or position specs unless the layout reports itself
	 * as horizontal or vertical.
	 */
	private EnumBlockLayout layout = EnumBlockLayout.OVERLAY;

	/**
	 * Must be set by `setGraphics`, `setImage` or `setText` before `layout`, which dereferences
	 * both shapes unconditionally.
	 */
	private Shape potentialGraphics;

	private Shape potentialText;

	/**
	 * Gap kept between the two shapes, in the same units as the container size; it is only
	 * subtracted when both shapes receive space.
	 */
	private final static double SPACING = 5;

	protected ExtendedAppearanceGroup() {
		super();
	}

	/**
	 * Returns the extents of shape 1 and shape 2 along the split axis; the sum is the full total
	 * when only one shape gets space, and otherwise it is the total minus `SPACING`.
	 */
	protected double[] allocateSpace(double min1, double max1, double min2, double max2,
			double totalAvailable) {
		if (totalAvailable == 0) {
			return new double[] { 0, 0 };
		}
		// make space for text/icon splitter
		double available = totalAvailable - SPACING;
		// A shape with no maximum extent, or one with no minimum while the other's minimum already
		// fills the space, yields the whole total, gap included, to the other shape.
		if (max1 == 0 || min1 == 0 && min2 >= available) {
			return new double[] { 0, totalAvailable };
		}
		if (max2 == 0 || min2 == 0 && min1 >= available) {
			return new double[] { totalAvailable, 0 };
		}
		// Reached only when both shapes need space but the total is at most `SPACING`, for example
		// 4, so neither shape gets any.
		if (available <= 0) {
			return new double[] { 0, 0 };
		}
		double totalMax = max1 + max2;
		// Guards the divisions below against a zero sum.
		if (totalMax == 0) {
			return new double[] { available / 2, available / 2 };
		}
		// When both maxima fit, the space is still fully used, scaled by the maxima: with total
		// 100 (available 95), max1=30 and max2=40 give 30*95/70≈40.7 and 40*95/70≈54.3.
		if (totalMax <= available) {
			return new double[] { max1 * available / totalMax,
					max2 * available / totalMax };
		}
		double totalMin = min1 + min2;
		// When even the minima do not fit, both shapes are shrunk in proportion to their minima.
		if (totalMin >= available) {
			return new double[] { min1 * available / totalMin,
					min2 * available / totalMin };
		}
		// Each shape starts from its minimum, and the rest is shared by the min-to-max ranges:
		// with available 95, (10,80) and (20,60) give remaining 65, so 10+70*65/110≈51.4 and
		// 20+40*65/110≈43.6.
		double remaining = available - totalMin;
		double range1 = max1 - min1;
		double range2 = max2 - min2;
		double totalRange = range1 + range2;
		if (totalRange == 0) {
			return new double[] { min1 * available / totalMin,
					min2 * available / totalMin };
		}
		return new double[] { min1 + range1 * remaining / totalRange,
				min2 + range2 * remaining / totalRange };
	}

	@Override
	protected void init(IArgs args) {
		// The group's children are managed by `layout` itself, so child shapes supplied through
		// the arguments are refused.
		if (args.get("shapes") != null) {
			throw new IllegalArgumentException("can't handle extra shapes");
		}
		super.init(args);
	}

	@Override
	public void layout(IDrawContext drawContext, Dimension2D containerSize) {
		// Both alignments are swapped before any measuring, so every `getMin`/`getMax` call sees
		// the wrapped resize rules.
		RectAlignment previousAlignmentGraphics = tweakAlignment(potentialGraphics);
		RectAlignment previousAlignmentText = tweakAlignment(potentialText);
		try {
			if (layout.isHorizontal()) {
				// Only the explicit text-first layouts put the text at the start; every other
				// horizontal or vertical layout puts the graphics first.
				if (layout == EnumBlockLayout.TEXT_LEFT_OF_ICON) {
					layoutHorizontal(potentialText, potentialGraphics, drawContext,
							containerSize);
				} else {
					layoutHorizontal(potentialGraphics, potentialText, drawContext,
							containerSize);
				}
			} else if (layout.isVertical()) {
				if (layout == EnumBlockLayout.TEXT_ABOVE_ICON) {
					layoutVertical(potentialText, potentialGraphics, drawContext,
							containerSize);
				} else {
					layoutVertical(potentialGraphics, potentialText, drawContext,
							containerSize);
				}
			}
		} finally {
			// The finally block restores the original alignments even if measuring throws, so the
			// shapes keep their alignment for the final layout.
			potentialGraphics.setAlignment(previousAlignmentGraphics);
			potentialText.setAlignment(previousAlignmentText);
		}
		// Rebuilds the child list on every call, graphics before text, so repeated layouts never
		// accumulate duplicates.
		getShapes().clear();
		addShape(potentialGraphics);
		addShape(potentialText);
		super.layout(drawContext, containerSize);
	}

	protected void layoutHorizontal(Shape left, Shape right, IDrawContext drawContext,
			Dimension2D containerSize) {
		double containerWidth = containerSize.getWidth();
		double commonHeight = containerSize.getHeight();
		// Measuring runs `layout` on each shape, which changes its current size; the absolute
		// specs set below are what the group layout then uses.
		double leftMin = getMinWidth(left, drawContext);
		double rightMin = getMinWidth(right, drawContext);
		double leftMax = getMaxWidth(left, drawContext, commonHeight);
		double rightMax = getMaxWidth(right, drawContext, commonHeight);
		double[] leftRight = allocateSpace(leftMin, leftMax, rightMin, rightMax,
				containerWidth);
		left.setSizeSpec(PointSpec.absolute(leftRight[0], commonHeight));
		right.setSizeSpec(PointSpec.absolute(leftRight[1], commonHeight));
		left.setPositionSpec(PointSpec.absolute(0, 0));
		// The right shape is anchored to the right edge, so the `SPACING` gap ends up between the
		// two shapes.
		right.setPositionSpec(PointSpec.absolute(containerWidth - leftRight[1], 0));
	}

	protected void layoutVertical(Shape top, Shape bottom, IDrawContext drawContext,
			Dimension2D containerSize) {
		double commonWidth = containerSize.getWidth();
		double containerHeight = containerSize.getHeight();
		double topMin = getMinHeight(top, drawContext);
		double bottomMin = getMinHeight(bottom, drawContext);
		double topMax = getMaxHeight(top, drawContext, commonWidth);
		double bottomMax = getMaxHeight(bottom, drawContext, commonWidth);
		double[] topBottom = allocateSpace(topMin, topMax, bottomMin, bottomMax,
				containerHeight);
		top.setSizeSpec(PointSpec.absolute(commonWidth, topBottom[0]));
		bottom.setSizeSpec(PointSpec.absolute(commonWidth, topBottom[1]));
		// The top shape is offset by the container height minus its own height while the bottom
		// shape sits at 0, meaning y grows upward here.
		top.setPositionSpec(PointSpec.absolute(0, containerHeight - topBottom[0]));
		bottom.setPositionSpec(PointSpec.absolute(0, 0));
	}

	public void setGraphics(Shape potentialGraphics) {
		this.potentialGraphics = potentialGraphics;
	}

	public void setImage(ILocator locator, RectAlignment alignment) {
		Shape shape;
		// A null locator gives an empty `None` shape, so the group always has two shapes to lay
		// out.
		if (locator == null) {
			shape = None.create(Args.create());
		} else {
			Image image = Image.create(Args.create());
			image.setImage(locator);
			shape = image;
		}
		shape.setSizeSpec(PointSpec.percent(100, 100));
		shape.setAlignment(alignment);
		setGraphics(shape);
	}

	public void setLayout(EnumBlockLayout layout) {
		this.layout = layout;
	}

	public void setText(Shape potentialText) {
		this.potentialText = potentialText;
	}

	public void setText(String string, RectAlignment alignment) {
		Shape shape;
		// As with `setImage`, a null string becomes a `None` shape that fills the cell;
		// `allocateSpace` can give a shape zero space only when its measured maximum is zero.
		if (string == null) {
			shape = None.create(Args.create());
		} else {
			Text text = Text.create(Args.create());
			text.setText(string);
			shape = text;
		}
		shape.setSizeSpec(PointSpec.percent(100, 100));
		shape.setAlignment(alignment);
		setText(shape);
	}
}
