package de.obvara.pdf.app.appearance;

import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.attribute.Attribute;

/**
 * Creating annotation appearances: with the creator set for the annotation (or its field),
 * else the registered creator for its subtype.
 */
public class AppearanceCreatorTools {

	static private final Attribute ATTR_APPEARANCECREATOR = new Attribute("appearanceCreator");

	/**
	 * Create and set the appearance of each widget of field.
	 */
	static public void createAppearance(PDAcroFormField field) {
		for (PDAnnotation widget : field.getAnnotations()) {
			createAppearance(widget);
		}
	}

	/**
	 * Create and set the appearance of annotation; null if no creator is known.
	 */
	static public PDAppearance createAppearance(PDAnnotation annotation) {
		IAppearanceCreator creator = getAppearanceCreator(annotation);
		if (creator == null) {
			return null;
		}
		PDAppearance appearance = creator.createAppearance(annotation, annotation.getAppearance());
		if (appearance != null) {
			annotation.setAppearance(appearance);
		}
		return appearance;
	}

	/**
	 * The creator of annotation: its own, its field's, or the registered one for its subtype.
	 */
	static public IAppearanceCreator getAppearanceCreator(PDAnnotation annotation) {
		IAppearanceCreator creator = (IAppearanceCreator) annotation.getAttribute(ATTR_APPEARANCECREATOR);
		if (creator == null && annotation instanceof PDWidgetAnnotation) {
			PDAcroFormField field = ((PDWidgetAnnotation) annotation).getAcroFormField();
			if (field != null) {
				creator = (IAppearanceCreator) field.getAttribute(ATTR_APPEARANCECREATOR);
			}
		}
		if (creator == null) {
			creator = AppearanceCreatorRegistry.get().lookupAppearanceCreator(annotation.cosGetSubtype());
		}
		return creator;
	}

	static public void setAppearanceCreator(PDAcroFormField field, IAppearanceCreator creator) {
		field.setAttribute(ATTR_APPEARANCECREATOR, creator);
	}

	static public void setAppearanceCreator(PDAnnotation annotation, IAppearanceCreator creator) {
		annotation.setAttribute(ATTR_APPEARANCECREATOR, creator);
	}

	private AppearanceCreatorTools() {
	}
}
