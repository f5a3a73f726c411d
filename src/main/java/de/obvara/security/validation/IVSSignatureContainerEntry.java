package de.obvara.security.validation;

import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.standard.validation.ValidationAspect;

import java.util.List;

/**
 * State of an entry of a signature container (a signature, a timestamp, an evidence record).
 */
public interface IVSSignatureContainerEntry extends IValidationState {

	/**
	 * Additional typed sub states (e.g. the AdES-LTV rating).
	 */
	public List<ValidationAspect> getAspects();

	/**
	 * The entry this state refers to.
	 */
	public ISignatureContainerEntry getEntry();

	/**
	 * State of the changes of the document after this entry, null if not checked.
	 */
	public IValidationState getModificationState();

}
