/*
 * Placeholder shape with zero preferred size that draws nothing; unless its resize grows or fills,
 * layout shrinks it to zero.
 */
package de.obvara.pdf.design.shape;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.Dimension2D_Double;

import java.awt.geom.Dimension2D;

/**
 * A shape that takes no space and draws nothing.
 */
public class None extends Shape {

	static public None create(IArgs args) {
		None shape = new None();
		shape.init(args);
		return shape;
	}

	protected None() {
		super();
	}

	@Override
	protected void drawContent(IDrawContext context) {
		// nothing
	}

	@Override
	protected Dimension2D getPreferredSize(IDrawContext context, Dimension2D available) {
		return new Dimension2D_Double(0, 0);
	}
}
