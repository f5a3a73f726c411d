/*
 * Builds child shapes from arguments, then lays them out and draws them in one box. init creates
 * each child from the "shapes" argument through createShape. layout sizes the group first, then
 * lays out each child within the group's resulting size. drawContent draws the children in the
 * order they were added, so later ones paint over earlier ones.
 */
package de.obvara.pdf.design.shape;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.Dimension2D_Double;

import java.awt.geom.Dimension2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shapes laid out and drawn in one box. Argument "shapes": shapes, or nested arguments with
 * "type" (text, image, group, none; text if absent).
 */
public class Group extends Shape {

	static public Group create(IArgs args) {
		Group shape = new Group();
		shape.init(args);
		return shape;
	}

	static protected Shape createShape(Object spec) {
		// Shape instances pass through unchanged, so one list may mix built shapes and argument
		// specs.
		if (spec instanceof Shape) {
			return (Shape) spec;
		}
		IArgs args = ArgTools.toArgs(spec);
		String type = ArgTools.getString(args, "type", "text");
		switch (type) {
		case "group":
			return Group.create(args);
		case "image":
			Image image = Image.create(args);
			Object locator = args.get("image");
			// A locator object under "image" is applied after create; any other value there leaves
			// the image unset.
			if (locator instanceof de.obvara.tools.locator.ILocator) {
				image.setImage((de.obvara.tools.locator.ILocator) locator);
			}
			return image;
		case "none":
			return None.create(args);
		// An unknown type, like a missing one, gives a text shape.
		default:
			return Text.create(args);
		}
	}

	private final List<Shape> shapes = new ArrayList<>();

	protected Group() {
		super();
	}

	public void addShape(Shape shape) {
		shapes.add(shape);
	}

	@Override
	protected void drawContent(IDrawContext context) {
		for (Shape shape : shapes) {
			shape.draw(context);
		}
	}

	@Override
	protected Dimension2D getPreferredSize(IDrawContext context, Dimension2D available) {
		// Wanting the whole available box means shrinking to the preferred size leaves the group
		// at its size spec clipped to the container.
		return new Dimension2D_Double(available.getWidth(), available.getHeight());
	}

	public List<Shape> getShapes() {
		return shapes;
	}

	@Override
	protected void init(IArgs args) {
		super.init(args);
		Object value = args == null ? null : args.get("shapes");
		if (value instanceof Collection) {
			for (Object spec : (Collection<?>) value) {
				addShape(createShape(spec));
			}
		} else if (value instanceof IArgs) {
			for (IArgs.IBinding binding : (IArgs) value) {
				addShape(createShape(binding.getValue()));
			}
		}
	}

	@Override
	public void layout(IDrawContext context, Dimension2D containerSize) {
		super.layout(context, containerSize);
		for (Shape shape : shapes) {
			shape.layout(context, getSize());
		}
	}
}
