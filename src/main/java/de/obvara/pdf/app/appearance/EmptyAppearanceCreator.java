package de.obvara.pdf.app.appearance;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDForm;

/**
 * An appearance that draws nothing: a form XObject of the annotation's size with empty content
 * (what an invisible or not yet designed annotation needs to be valid, e.g. for PDF/A).
 */
public class EmptyAppearanceCreator implements IAppearanceCreator {

	public PDAppearance createAppearance(PDAnnotation annotation, PDAppearance appearance) {
		CDSRectangle rect = annotation.getRectangle();
		float width = rect == null ? 0 : Math.abs(rect.getWidth());
		float height = rect == null ? 0 : Math.abs(rect.getHeight());
		PDForm form = PDForm.META.createNew();
		form.setBoundingBox(new CDSRectangle(0, 0, width, height));
		form.setBytes(new byte[0]);
		PDAppearance result = appearance == null ? PDAppearance.META.createNew() : appearance;
		result.cosSetNormalAppearance(form.cosGetStream());
		return result;
	}
}
