/*
 * Lets single validation services be overridden on top of an existing context. Each overridden
 * getter returns the locally set service if it is non-null and otherwise asks the wrapped context,
 * so setting a field back to null restores fall-through. getArgs and
 * getSignatureContainerEntryValidator are not overridden and have no setter, so they come from the
 * delegate.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationContext;

public class ValidationContextProxy extends DelegatingValidationContext {

	/**
	 * All override fields start null, meaning "use the delegate's service".
	 */
	private ICertificatePathBuilder certificatePathBuilder;

	private ICertificatePathValidator certificatePathValidator;

	private ICertificateValidator certificateValidator;

	private ICRLService crlService;

	private IOCSPService ocspService;

	private ISignatureContainerValidator signatureContainerValidator;

	private ISignatureEntryValidator signatureEntryValidator;

	private ITimestampValidator timestampValidator;

	/**
	 * No overrides are set at first, so a new proxy answers exactly like its delegate.
	 */
	public ValidationContextProxy(IValidationContext delegate) {
		super(delegate);
	}

	@Override
	public ICertificatePathBuilder getCertificatePathBuilder() {
		// The null check runs on every call rather than once, so a setter called later takes
		// effect at once and the delegate is asked anew each time.
		if (certificatePathBuilder == null) {
			return super.getCertificatePathBuilder();
		}
		return certificatePathBuilder;
	}

	@Override
	public ICertificatePathValidator getCertificatePathValidator() {
		if (certificatePathValidator == null) {
			return super.getCertificatePathValidator();
		}
		return certificatePathValidator;
	}

	@Override
	public ICertificateValidator getCertificateValidator() {
		if (certificateValidator == null) {
			return super.getCertificateValidator();
		}
		return certificateValidator;
	}

	@Override
	public ICRLService getCRLService() {
		if (crlService == null) {
			return super.getCRLService();
		}
		return crlService;
	}

	@Override
	public IOCSPService getOCSPService() {
		// Works like the other getters: e.g. after setOCSPService(x) this returns x, and after
		// setOCSPService(null) it returns the delegate's OCSP service again.
		if (ocspService == null) {
			return super.getOCSPService();
		}
		return ocspService;
	}

	@Override
	public ISignatureContainerValidator getSignatureContainerValidator() {
		if (signatureContainerValidator == null) {
			return super.getSignatureContainerValidator();
		}
		return signatureContainerValidator;
	}

	@Override
	public ISignatureEntryValidator getSignatureEntryValidator() {
		if (signatureEntryValidator == null) {
			return super.getSignatureEntryValidator();
		}
		return signatureEntryValidator;
	}

	@Override
	public ITimestampValidator getTimestampValidator() {
		if (timestampValidator == null) {
			return super.getTimestampValidator();
		}
		return timestampValidator;
	}

	/**
	 * Passing null removes the override and brings back the delegate's builder.
	 */
	public void setCertificatePathBuilder(
			ICertificatePathBuilder certificatePathBuilder) {
		this.certificatePathBuilder = certificatePathBuilder;
	}

	public void setCertificatePathValidator(
			ICertificatePathValidator certificatePathValidator) {
		this.certificatePathValidator = certificatePathValidator;
	}

	public void setCertificateValidator(
			ICertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}

	/**
	 * Passing null clears the override; the same holds for every setter here.
	 */
	public void setCRLService(ICRLService crlService) {
		this.crlService = crlService;
	}

	public void setOCSPService(IOCSPService ocspService) {
		this.ocspService = ocspService;
	}

	public void setSignatureContainerValidator(
			ISignatureContainerValidator signatureContainerValidator) {
		this.signatureContainerValidator = signatureContainerValidator;
	}

	public void setSignatureEntryValidator(
			ISignatureEntryValidator signatureEntryValidator) {
		this.signatureEntryValidator = signatureEntryValidator;
	}

	public void setTimestampValidator(
			ITimestampValidator timestampValidator) {
		this.timestampValidator = timestampValidator;
	}

}
