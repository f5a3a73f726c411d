/*
 * Builds EvidenceRecordContainerValidator instances for a signature container. The default
 * processor takes its locator list from the dataObjectLocators argument. basicCreateValidator then
 * assigns the document named by the document argument, or the current document.
 */
package de.obvara.security.document.type.ers.validation;

import de.obvara.document.common.DocumentTools;
import de.obvara.security.processor.validation.CommonSignatureContainerValidator;
import de.obvara.security.processor.validation.CommonSignatureContainerValidatorFactory;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

public class EvidenceRecordContainerValidatorFactory extends
		CommonSignatureContainerValidatorFactory {

	protected EvidenceRecordContainerValidator basicCreateDefaultProcessor(
			ISignatureContainer signatureContainer, IArgs args) {
		EvidenceRecordContainerValidator validator = new EvidenceRecordContainerValidator(
				this, signatureContainer);
		// A null default leaves the locators unset, so the validator collects them itself on first
		// use.
		validator.setDataObjectLocators(ArgTools.getList(args,
				EvidenceRecordContainerValidator.ARG_DATAOBJECTLOCATORS, null));
		return validator;
	}

	@Override
	protected CommonSignatureContainerValidator basicCreateValidator(
			ISignatureContainer signatureContainer, IArgs args)
			throws ObjectCreationException {
		EvidenceRecordContainerValidator validator = basicCreateDefaultProcessor(
				signatureContainer, args);
		try {
			validator.setDocument(DocumentTools.getDocumentOrCurrent(args,
					"document")); //$NON-NLS-1$
		} catch (IOException e) {
			throw new ObjectCreationException(e);
		}
		return validator;
	}
}
