package de.obvara.pdf.layout.html.form;

import de.obvara.html.IHtmlTagImpl;
import de.obvara.html.IHtmlTag;
import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDWidgetAnnotation;

/**
 * Base of form element tags (input, select, textarea): the tag creates a widget annotation with its
 * form field, which is then laid out like a box of the field's size (or, for hidden fields, put
 * aside by the form).
 */
public abstract class PDLWidgetTag extends PDLAnnotationTag {

	/** the default appearance entry of a field */
	private static final COSName DK_DA = COSName.create("DA");

	protected PDLWidgetTag(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		super(handler, parent, htmlTag);
	}

	/**
	 * Gives the field the pad's current font size and color as its default appearance, in the
	 * form's default font resource Helv.
	 */
	protected void applyCurrentFont() {
		PDAcroFormField field = getWidget().getAcroFormField();
		if (field == null) {
			return;
		}
		PDLTextFormat format = getActivePad().getTextFormat();
		float size = format.getFontSize();
		float[] color = format.getColor();
		String colorOperator = "0 g";
		if (color != null && color.length == 3) {
			colorOperator = color[0] + " " + color[1] + " " + color[2] + " rg";
		} else if (color != null && color.length == 1) {
			colorOperator = color[0] + " g";
		}
		field.getLogicalRoot().cosSetField(DK_DA, COSString.create("/Helv " + size + " Tf " + colorOperator));
	}

	@Override
	protected IAnnotationFactory createFactory() {
		return AnnotationOutlet.get().lookupAnnotationFactory(PDWidgetAnnotation.CN_Subtype_Widget);
	}

	/**
	 * The enclosing form tag, null outside of a form.
	 */
	protected PDLHtmlTagFORM getFormElement() {
		IHtmlTagImpl tag = getParent();
		while (tag != null && !(tag instanceof PDLHtmlTagFORM)) {
			tag = tag.getParent();
		}
		return (PDLHtmlTagFORM) tag;
	}

	public PDWidgetAnnotation getWidget() {
		return (PDWidgetAnnotation) getAnnotation();
	}

	/**
	 * A hidden field takes no room: the form puts it aside.
	 */
	protected void layoutHidden() {
		PDLHtmlTagFORM form = getFormElement();
		if (form != null && getWidget() != null) {
			form.addHiddenAnnotation(getWidget());
		}
	}

	/**
	 * The widget is laid out as a box of its size; its rectangle follows the layout.
	 */
	protected void layoutVisible() {
		if (getWidget() == null) {
			return;
		}
		getActivePad().layoutElement(new PDLAnnotationElement(getWidget(), getPDEParser()));
	}
}
