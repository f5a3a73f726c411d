/*
 * Creates the display node for a PDF signature validation state. It chooses the certification
 * variant when the validated entry is a certification signature and the plain signature node
 * otherwise. Both createNode methods follow the same steps, and the second one also passes the
 * given name to the node.
 */
package de.obvara.security.document.type.pdf.validation;

import de.obvara.security.method.pdf.signature.PDFSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.node.IStateNode;
import de.obvara.security.validation.node.IStateNodeFactory;
import de.obvara.tools.reflect.ObjectCreationException;

public class SNPDFSignatureEntryFactory implements IStateNodeFactory {

	/*
	 * @see
	 * de.obvara.security.validation.node.IStateNodeFactory#createNode(de.obvara
	 * .security.validation.IValidationState)
	 */
	@Override
	public IStateNode createNode(IValidationState state)
			throws ObjectCreationException {
		if (state == null) {
			return null;
		}
		// A null state yields null. Otherwise the validation target's implementation must be a
		// PDFSignatureEntry, because it is cast without a check.
		PDFSignatureEntry entry = (PDFSignatureEntry) state
				.getValidationTarget().getImpl();
		if (entry.isCertificationSignature()) {
			return new SNPDFCertificationEntry(state);
		} else {
			return new SNPDFSignatureEntry(state);
		}
	}

	/*
	 * @see
	 * de.obvara.security.validation.node.IStateNodeFactory#createNode(de.obvara
	 * .security.validation.IValidationState, java.lang.String)
	 */
	@Override
	public IStateNode createNode(IValidationState state, String name)
			throws ObjectCreationException {
		if (state == null) {
			return null;
		}
		PDFSignatureEntry entry = (PDFSignatureEntry) state
				.getValidationTarget().getImpl();
		if (entry.isCertificationSignature()) {
			return new SNPDFCertificationEntry(name, state);
		} else {
			return new SNPDFSignatureEntry(name, state);
		}
	}
}
