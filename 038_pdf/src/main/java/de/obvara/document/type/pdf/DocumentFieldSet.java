/*
 * Exposes the terminal fields of a PDF document's AcroForm as IFieldReference handles, which can
 * be looked up by name or listed in full. A handle is created the first time a field is asked for
 * and is cached on the field as an attribute, so later lookups return the same object. A document
 * without a form yields null for a lookup by name and an empty list for the full listing.
 */
package de.obvara.document.type.pdf;

import de.obvara.pdf.design.widget.ExistingFieldReference;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.attribute.Attribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentFieldSet implements IFieldSet {

	private static final Attribute ATTR_HANDLE = new Attribute("handle");

	private PDDocument document;

	public DocumentFieldSet(PDDocument document) {
		super();
		this.document = document;
	}

	public PDDocument getDocument() {
		return document;
	}

	public IFieldReference getField(String name) {
		PDAcroForm form = getForm();
		if (form == null) {
			return null;
		}
		PDAcroFormField field = form.getField(name);
		if (field == null) {
			return null;
		}
		return getHandle(field);
	}

	public List<IFieldReference> getFields() {
		PDAcroForm form = getForm();
		if (form == null) {
			return Collections.emptyList();
		}
		List<PDAcroFormField> fields = form.collectLeafFields();
		if (fields == null) {
			return Collections.emptyList();
		}
		List<IFieldReference> handles = new ArrayList<IFieldReference>();
		for (PDAcroFormField field : fields) {
			handles.add(getHandle(field));
		}
		return handles;
	}

	protected PDAcroForm getForm() {
		return getDocument().getAcroForm();
	}

	/**
	 * The handle is reused from the field's ATTR_HANDLE attribute. Its equality is identity, so
	 * only that cached instance compares equal to itself. Its label is the field's qualified name.
	 */
	protected IFieldReference getHandle(PDAcroFormField field) {
		IFieldReference handle = (IFieldReference) field
				.getAttribute(ATTR_HANDLE);
		if (handle == null) {
			handle = new ExistingFieldReference(field, null) {

				@Override
				public boolean equals(Object obj) {
					return this == obj;
				}

				public String getLabel() {
					return getField().getQualifiedName();
				}
			};
			field.setAttribute(ATTR_HANDLE, handle);
		}
		return handle;
	}
}
