/*
 * Applies a value to a form field. A signature or null on a signature field is set directly, and a
 * non-null signature also adds the SignaturesExist and AppendOnly bits to the form's /SigFlags.
 * Any other value is stored as text, or as an array of texts for a List, and then the appearance
 * of each of the field's widgets is created again.
 */
package de.obvara.pdf.app.acroform;

import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;

import java.util.List;

/**
 * The default form handler: signing a signature field also marks the form as signed
 * (/SigFlags SignaturesExist and AppendOnly); other values are set and the appearance renewed.
 */
public class FormHandler implements IFormHandler {

	private final PDDocument document;

	private final Object context;

	public FormHandler(PDDocument document, Object context) {
		this.document = document;
		this.context = context;
	}

	public Object getContext() {
		return context;
	}

	public PDDocument getDocument() {
		return document;
	}

	public void setFieldValue(PDAcroFormField field, Object value) {
		// A value that is neither null nor a PDSignature goes to the text path below, even on a
		// signature field.
		if (field instanceof PDAFSignatureField && (value == null || value instanceof PDSignature)) {
			((PDAFSignatureField) field).setSignature((PDSignature) value);
			// The handler's document's form comes first; only without a document is the field's
			// own form used.
			PDAcroForm form = document == null ? field.getAcroForm() : document.getAcroForm();
			if (form != null && value != null) {
				form.setSigFlags(form.getSigFlags() | PDAcroForm.SIGFLAG_SignaturesExist
						| PDAcroForm.SIGFLAG_AppendOnly);
			}
			// Returns before appearance creation, so setting a signature leaves the widget
			// appearances as they are.
			return;
		}
		if (value instanceof List) {
			COSArray array = COSArray.create();
			for (Object item : (List<?>) value) {
				// Each item is stored as its String.valueOf text, so a null item becomes the text
				// "null".
				array.add(COSString.create(String.valueOf(item)));
			}
			field.cosSetValue(array);
		} else {
			field.setValueString(value == null ? null : String.valueOf(value));
		}
		AppearanceCreatorTools.createAppearance(field);
	}
}
