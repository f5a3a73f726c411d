/*
 * Supplies signature appearances drawn from a Group that is built from this decorator's args.
 * createAppearanceCreator gets the Group from getShape and hands it, together with the embed-fonts
 * flag, to a new ShapeAppearanceCreator.
 */
package de.obvara.security.document.type.pdf.signature.shape;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.design.shape.Group;
import de.obvara.pdf.design.shape.ShapeAppearanceCreator;
import de.obvara.security.document.type.pdf.signature.CommonSignatureDecorator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgsBuilder;
import de.obvara.tools.functor.IArgs;

/**
 * A signature decorator using a {@link Group} for visualization.
 * 
 */
public class ShapeDecorator extends CommonSignatureDecorator {

	@Override
	protected IAppearanceCreator createAppearanceCreator() {
		final ShapeAppearanceCreator creator = new ShapeAppearanceCreator();
		creator.setShape(getShape());
		creator.setEmbedFonts(isEmbedFonts());
		return creator;
	}

	protected Group getShape() {
		IArgs args = getArgs();
		// expand args once
		ArgTools.expandDeep(args, getTemplateEvaluator());
		// without an explicit alignment the shape resizes implicitly
		if (args.get("align") == null) {
			// With no "align" entry, the args given to Group.create also carry implicitResize set
			// to true, so the shape sizes itself.
			args = new ArgsBuilder(args).put("implicitResize", true).build();
		}
		final Group shape = Group.create(args);
		return shape;
	}

}
