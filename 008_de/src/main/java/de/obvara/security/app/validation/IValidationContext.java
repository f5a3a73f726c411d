package de.obvara.security.app.validation;

import de.obvara.tools.functor.IArgs;

/**
 * An interface to access the services needed for validation
 */
public interface IValidationContext {

	/**
	 * The services needed to validate signatures. BasicSignatureContainerValidator takes its
	 * signature entry validator from here.
	 */
	public IArgs getArgs();

	public ICertificatePathBuilder getCertificatePathBuilder();

	public ICertificatePathValidator getCertificatePathValidator();

	public ICertificateValidator getCertificateValidator();

	public ICRLService getCRLService();

	public IOCSPService getOCSPService();

	/**
	 * The validator for single entries of a container (signatures, timestamps, evidence records).
	 */
	public ISignatureContainerEntryValidator getSignatureContainerEntryValidator();

	public ISignatureContainerValidator getSignatureContainerValidator();

	public ISignatureEntryValidator getSignatureEntryValidator();

	public ITimestampValidator getTimestampValidator();
}
