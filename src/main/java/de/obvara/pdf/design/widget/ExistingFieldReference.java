/*
 * Refers to a field that already exists, either held directly or looked up by the "name" attribute
 * in the document's AcroForm on the first getField and then cached. refresh drops the cached field
 * so it is looked up again, and createInContext carries the attributes over so the same name is
 * resolved in another document.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;

/**
 * A reference to a field that exists: given, or found by the "name" argument.
 */
public class ExistingFieldReference extends CommonFieldReference {

	private PDAcroFormField field;

	public ExistingFieldReference(PDAcroFormField field, PDDocument document) {
		super(document);
		this.field = field;
		if (field != null) {
			// Keeping the qualified name as the "name" attribute lets a copy made by
			// createInContext find the field again by name.
			getAttributes().put("name", field.getQualifiedName());
		}
	}

	public ExistingFieldReference(PDDocument document) {
		super(document);
	}

	public IFieldReference createInContext(PDDocument doc) {
		if (doc == getDocument()) {
			return this;
		}
		ExistingFieldReference result = new ExistingFieldReference(doc);
		result.setAttributes(getAttributes());
		result.setUniqueName(getUniqueName());
		return result;
	}

	@Override
	public PDDocument getDocument() {
		PDDocument doc = super.getDocument();
		// Without a document of its own, the document is derived from the given field's COS
		// document.
		if (doc == null && field != null && field.cosGetDoc() != null) {
			doc = PDDocument.createFromCos(field.cosGetDoc());
		}
		return doc;
	}

	public PDAcroFormField getField() {
		if (field == null && getDocument() != null) {
			PDAcroForm form = getDocument().getAcroForm();
			if (form != null) {
				// Stays null when no field has that name, so the lookup is repeated on the next
				// call.
				field = form.getField(getNameAttribute());
			}
		}
		return field;
	}

	public boolean isNew() {
		return false;
	}

	@Override
	public void refresh() {
		// Drops the field only when it can be looked up again, so a reference built from a bare
		// field keeps it.
		if (super.getDocument() != null && getNameAttribute() != null) {
			field = null;
		}
	}
}
