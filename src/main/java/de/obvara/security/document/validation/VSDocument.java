package de.obvara.security.document.validation;

import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.validation.IVSSignatureContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The validation state of a signed document (see {@link IVSDocument}); the container states are
 * merged into it. A document without signature containers stays undefined.
 */
public class VSDocument extends CommonValidationState implements IVSDocument {

	private final List<IVSSignatureContainer> signatureContainerStates = new ArrayList<>();

	public VSDocument(ISignedDocument signedDocument) {
		super(new DefaultValidationTarget(signedDocument));
	}

	public void addSignatureContainerState(IVSSignatureContainer containerState) {
		signatureContainerStates.add(containerState);
		increaseState(containerState);
	}

	@Override
	public List<IVSSignatureContainer> getSignatureContainerStates() {
		return new ArrayList<>(signatureContainerStates);
	}

	@Override
	public ISignedDocument getSignedDocument() {
		return (ISignedDocument) getValidationTarget().getImpl();
	}

}
