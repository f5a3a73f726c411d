package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A widget annotation: the visible part of a form field (often merged with the field's
 * dictionary).
 */
public class PDWidgetAnnotation extends PDAnnotation {

	static public final COSName CN_Subtype_Widget = COSName.constant("Widget");

	static public final COSName DK_MK = COSName.constant("MK");

	static public final MetaClass<PDWidgetAnnotation> META = new MetaClass<>(PDWidgetAnnotation.class,
			PDWidgetAnnotation::new);

	protected PDWidgetAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Widget;
	}

	/**
	 * The form field of this widget: the dictionary itself if it is a field, else its parent.
	 */
	public PDAcroFormField getAcroFormField() {
		if (cosHasField(PDAcroFormField.DK_FT) || cosHasField(PDAcroFormField.DK_T)) {
			return PDAcroFormField.createFromCos(cosGetObject());
		}
		return PDAcroFormField.createFromCos(cosGetField(PDAcroFormField.DK_Parent));
	}

	/**
	 * The appearance characteristics (/MK), created when absent.
	 */
	public PDAppearanceCharacteristics getAppearanceCharacteristics() {
		PDAppearanceCharacteristics result = PDAppearanceCharacteristics.META.createFromCos(cosGetField(DK_MK));
		if (result == null) {
			result = PDAppearanceCharacteristics.META.createNew();
			cosSetField(DK_MK, result.cosGetObject());
		}
		return result;
	}

	@Override
	public boolean isWidgetAnnotation() {
		return true;
	}
}
