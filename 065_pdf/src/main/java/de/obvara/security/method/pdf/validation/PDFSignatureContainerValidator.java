/*
 * Validates every entry of a PDF signature container over one shared random access to the file.
 * The random access is opened from the container's locator and marked at the start. For each
 * entry, the parameters are copied, the random access is attached under ATTR_RANDOMACCESS, and the
 * context's entry validator produces a state that is added to the container state. An IOException
 * invalidates the container state, and the random access is closed in the finally block.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.method.pdf.signature.PDFSignatureContainer;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.randomaccess.IRandomAccess;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

public class PDFSignatureContainerValidator extends CommonSignatureContainerValidator {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	public PDFSignatureContainerValidator() {
		super();
	}

	@Override
	public IVSSignatureContainer validate(
			ISignatureContainer signatureContainer, IDigest digest, IValidationParameters parameters) {
		// The cast assumes a PDF container, so any other container type throws ClassCastException
		// here.
		PDFSignatureContainer pdfSignatureContainer = (PDFSignatureContainer) signatureContainer;
		VSSignatureContainer containerState = new VSSignatureContainer(
				pdfSignatureContainer);

		// a single random access is shared by all entries
		IRandomAccess randomAccess = null;
		try {
			randomAccess = pdfSignatureContainer.getLocator()
					.getRandomAccess();
			randomAccess.seek(0);
			randomAccess.mark();
		
			for (PDFSignatureContainerEntry entry : pdfSignatureContainer
					.getEntries()) {
				// The random access is set on each entry's own parameter object, not on the
				// caller's parameters.
				ValidationParameters localParams = ValidationParameters.copy(parameters);
				localParams.setAttribute(PDFSignatureContainerEntryValidator.ATTR_RANDOMACCESS, randomAccess);
				ISignatureContainerEntryValidator entryValidator = ValidationContext.get().getSignatureContainerEntryValidator();
				IVSSignatureContainerEntry entryState = entryValidator.validate(entry, digest, localParams);
				containerState.addEntryState(entryState);
				// Returns to the marked start so the next entry reads from the same place. The
				// entry validators get the random access from the parameters and do not close it.
				randomAccess.reset();
			}
		} catch (IOException e) {	
			containerState.invalidate(CommonValidationMessages.ERROR_IO(e));
			return containerState;
		} finally {
			StreamTools.close(randomAccess);
		}
		return containerState;
	}

}
