/*
 * Builds a signature appearance from shapes. A text shape, and an icon shape when the "icon"
 * argument resolves to a locator, are placed in an `ExtendedAppearanceGroup` that fills the whole
 * appearance area. That group is handed to a `ShapeAppearanceCreator`. The static getters read the
 * decorator arguments with their defaults: START alignment, ALWAYS scaling and proportional icon
 * scaling. The `getIconAlignment` and `getTextAlignment` methods turn those values into a
 * `RectAlignment` for each shape.
 */
package de.obvara.security.document.type.pdf.signature;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.design.shape.Image;
import de.obvara.pdf.design.shape.None;
import de.obvara.pdf.design.shape.Shape;
import de.obvara.pdf.design.shape.ShapeAppearanceCreator;
import de.obvara.tools.enumeration.common.EnumAlignment;
import de.obvara.tools.enumeration.common.EnumBlockLayout;
import de.obvara.tools.enumeration.common.EnumResize;
import de.obvara.tools.enumeration.common.EnumScaleWhen;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.PointSpec;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;

/**
 * A {@link ISignatureDecorator} reusing the {@link Shape} based approach for
 * appearance creation.
 * <p>
 * The benefit of using shapes is, that we can use the layout capabilities while
 * adding text AND graphics into the appearance. We can e.g. put both side by
 * side, or one above the other, etc., in a very flexible way. This decorator
 * offers an option to use a simple composition of both. Look at
 * {@link EnumBlockLayout}, {@link EnumAlignment} and
 * {@link EnumScaleWhen} for further info.
 */
public class ExtendedDecorator extends CommonSignatureDecorator {
	public static final String ARG_TEXTSCALEWHEN = "textScaleWhen"; //$NON-NLS-1$

	public static final String ARG_TEXTSCALEPROPORTIONAL = "textScaleProportional"; //$NON-NLS-1$

	public static final String ARG_TEXTVALIGN = "textVAlign"; //$NON-NLS-1$

	public static final String ARG_TEXTHALIGN = "textHAlign"; //$NON-NLS-1$

	public static final String ARG_ICON = "icon"; //$NON-NLS-1$

	public static final String ARG_ICONSCALEWHEN = "iconScaleWhen"; //$NON-NLS-1$

	public static final String ARG_ICONSCALEPROPORTIONAL = "iconScaleProportional"; //$NON-NLS-1$

	public static final String ARG_ICONVALIGN = "iconVAlign"; //$NON-NLS-1$

	public static final String ARG_ICONHALIGN = "iconHAlign"; //$NON-NLS-1$

	public static final String ARG_LAYOUT = "layout"; //$NON-NLS-1$

	public static ILocator getIcon(IArgs args) {
		// The icon argument goes through an expanding factory whose template evaluator runs in
		// `Mode.UNTRUSTED`, so templates in the value are expanded before the locator is built; a
		// missing argument yields null.
		ILocatorFactory factory = new ExpandingLocatorFactory(LocatorFactory.get(),
				TemplateEvaluator.get(Mode.UNTRUSTED));
		return ArgTools.getLocator(args, ARG_ICON, null, factory);
	}

	public static EnumAlignment getIconHAlign(IArgs args) {
		return EnumAlignment.createFromArgs(args, ARG_ICONHALIGN, EnumAlignment.START);
	}

	public static EnumScaleWhen getIconScaleWhen(IArgs args) {
		return (EnumScaleWhen) ArgTools.getEnumItem(args, EnumScaleWhen.META,
				ARG_ICONSCALEWHEN, EnumScaleWhen.ALWAYS);
	}

	public static EnumAlignment getIconVAlign(IArgs args) {
		return EnumAlignment.createFromArgs(args, ARG_ICONVALIGN, EnumAlignment.START);
	}

	public static EnumBlockLayout getLayout(IArgs args) {
		// Unlike the other getters, no default is passed here, so the result for a missing
		// "layout" argument is whatever `ArgTools` returns.
		return (EnumBlockLayout) ArgTools.getEnumItem(args, EnumBlockLayout.META, ARG_LAYOUT);
	}

	public static EnumAlignment getTextHAlign(IArgs args) {
		return EnumAlignment.createFromArgs(args, ARG_TEXTHALIGN, EnumAlignment.START);
	}

	public static EnumScaleWhen getTextScaleWhen(IArgs args) {
		return (EnumScaleWhen) ArgTools.getEnumItem(args, EnumScaleWhen.META,
				ARG_TEXTSCALEWHEN, EnumScaleWhen.ALWAYS);
	}

	public static EnumAlignment getTextVAlign(IArgs args) {
		return EnumAlignment.createFromArgs(args, ARG_TEXTVALIGN, EnumAlignment.START);
	}

	public static boolean isIconScaleProportional(IArgs args) {
		// The strict boolean lookup falls back to true, so icons scale proportionally unless the
		// argument says otherwise.
		return ArgTools.getBoolStrict(args, ARG_ICONSCALEPROPORTIONAL, true);
	}

	@Override
	protected IAppearanceCreator createAppearanceCreator() {
		// The group is sized "100%x100%" so that its container, which `allocateSpace` splits, is
		// the full appearance area.
		ExtendedAppearanceGroup groupShape = ExtendedAppearanceGroup.create(Args
				.createNamed("size", "100%x100%")); //$NON-NLS-1$//$NON-NLS-2$
		groupShape.setText(getText(), getTextAlignment());
		groupShape.setGraphics(createGraphics());
		// The layout is applied last, but since it is only read in
		// `ExtendedAppearanceGroup.layout`, the order of these three setters does not matter.
		groupShape.setLayout(getLayout(getArgs()));

		ShapeAppearanceCreator appearanceCreator = new ShapeAppearanceCreator();
		appearanceCreator.setShape(groupShape);
		appearanceCreator.setEmbedFonts(isEmbedFonts());
		return appearanceCreator;
	}

	protected Shape createGraphics() {
		ILocator locator = getIcon(getArgs());
		if (locator == null) {
			// Without an icon, an empty `None` shape takes the graphics slot; its extents are what
			// `allocateSpace` sees for that slot.
			return None.create(Args.create());
		}
		// The image is initialized from the decorator's full argument set, not from empty
		// arguments as in `ExtendedAppearanceGroup.setImage`.
		Image image = Image.create(getArgs());
		image.setImage(locator);
		image.setSizeSpec(PointSpec.percent(100, 100));
		image.setAlignment(getIconAlignment());
		return image;
	}

	protected RectAlignment getIconAlignment() {
		// One resize rule, derived from the scale-when setting, is used for both axes.
		EnumResize resize = getIconScaleWhen(getArgs()).toResize();
		RectAlignment alignment = new RectAlignment();
		alignment.setHorizontalAlignment(getIconHAlign(getArgs()));
		alignment.setHorizontalResize(resize);
		alignment.setVerticalAlignment(getIconVAlign(getArgs()));
		alignment.setVerticalResize(resize);
		alignment.setProportional(isIconScaleProportional(getArgs()));
		return alignment;
	}

	protected RectAlignment getTextAlignment() {
		EnumResize resize = getTextScaleWhen(getArgs()).toResize();
		RectAlignment alignment = new RectAlignment();
		alignment.setHorizontalAlignment(getTextHAlign(getArgs()));
		alignment.setHorizontalResize(resize);
		alignment.setVerticalAlignment(getTextVAlign(getArgs()));
		alignment.setVerticalResize(resize);
		// Text always scales proportionally; only the icon's proportional flag is read from the
		// arguments.
		alignment.setProportional(true);
		return alignment;
	}
}
