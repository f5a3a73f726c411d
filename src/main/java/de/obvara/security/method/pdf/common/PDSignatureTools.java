package de.obvara.security.method.pdf.common;

import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the signatures of a PDF document.
 */
public class PDSignatureTools {

	/**
	 * The signature fields of the document's form that hold a signature, in form order.
	 */
	public static List<PDAFSignatureField> getSignedFields(PDDocument doc) {
		List<PDAFSignatureField> result = new ArrayList<>();
		PDAcroForm form = doc == null ? null : doc.getAcroForm();
		if (form == null) {
			return result;
		}
		for (PDAcroFormField field : form.collectLeafFields()) {
			if (field instanceof PDAFSignatureField && ((PDAFSignatureField) field).isSigned()) {
				result.add((PDAFSignatureField) field);
			}
		}
		return result;
	}

	private PDSignatureTools() {
	}
}
