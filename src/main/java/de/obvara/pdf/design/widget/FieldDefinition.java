/*
 * Wraps a field reference and applies the definition once, the first time getField yields a field.
 * For a new field, the contents text becomes the field's /TU and each widget's /Contents, and the
 * appearance creator is attached when the reference is visible. Existing fields are returned
 * untouched. getField is synchronized and sets the flag before initializing, so concurrent callers
 * initialize only once.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDWidgetAnnotation;

/**
 * A field definition over a field reference: a new field gets the contents text as its
 * description (/TU and the widgets' /Contents; title and subject belong to markup annotations
 * and are kept for the appearance) and the appearance creator.
 */
public class FieldDefinition implements IFieldDefinition {

	private final IFieldReference reference;

	private final IAppearanceCreator appearanceCreator;

	private final AnnotationDefinition annotationDefinition = new AnnotationDefinition();

	private boolean initialized;

	public FieldDefinition(IFieldReference reference, IAppearanceCreator appearanceCreator) {
		this.reference = reference;
		this.appearanceCreator = appearanceCreator;
	}

	public IAppearanceCreator getAppearanceCreator() {
		return appearanceCreator;
	}

	public AnnotationDefinition getDefaultAnnotationDefinition() {
		return annotationDefinition;
	}

	public synchronized PDAcroFormField getField() {
		PDAcroFormField field = reference.getField();
		// The flag is set only once a field exists, so a missing existing field is asked for again
		// later. For an existing reference, the flag is set but nothing is written.
		if (field != null && !initialized) {
			initialized = true;
			if (reference.isNew()) {
				initialize(field);
			}
		}
		return field;
	}

	public String getFieldName() {
		return reference.getFieldName();
	}

	public IFieldReference getReference() {
		return reference;
	}

	protected void initialize(PDAcroFormField field) {
		if (annotationDefinition.getContents() != null) {
			field.cosSetField(PDAcroFormField.DK_TU, COSString.create(annotationDefinition.getContents()));
		}
		// set leaves widgets that already have /Contents alone and does nothing when contents is
		// null.
		for (PDAnnotation widget : field.getAnnotations()) {
			set(widget, PDAnnotation.DK_Contents, annotationDefinition.getContents());
		}
		// Hidden fields get no appearance creator; for a new reference, isVisible is its visible
		// setting.
		if (appearanceCreator != null && reference.isVisible()) {
			AppearanceCreatorTools.setAppearanceCreator(field, appearanceCreator);
		}
	}

	protected void set(PDAnnotation annotation, de.obvara.pdf.cos.COSName key, String value) {
		if (value != null && !annotation.cosHasField(key)) {
			annotation.cosSetField(key, COSString.create(value));
		}
	}
}
