/*
 * Collects validation data for a signature container entry and hands it to an abstract hook that
 * writes it into the entry. There are two entry points: extend works on a validated entry state
 * and process runs during container building. Both find a collector the same way. A configured
 * supplier is asked first, and if there is none or it yields null, a default collector is built
 * for the entry or its state using the current validation-data options. validate runs a separate
 * validation whose CRL and OCSP checks follow those same options.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.EntryStateValidationDataCollector;
import de.obvara.security.app.validation.common.EntryValidationDataCollector;
import de.obvara.security.app.validation.common.StateCachingStrategy;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.function.Supplier;

/**
 * An abstract {@link ISignatureContainerEntryProcessor} for
 * {@link ISignatureContainerEntry}.
 * 
 * To extend a signature entry with the appropriate data, an
 * {@link IValidationDataCollector} is used. If no validation data collector is
 * set explicitly, a new {@link EntryStateValidationDataCollector} is created
 * and used. This has the benefit that the specified
 * {@link ValidationDataOptions} are respected.
 */

public abstract class CommonValidationDataExtender<T extends ISignatureContainerEntry>
		implements ISignatureContainerEntryExtender,
		ISignatureContainerEntryProcessor<T> {

	/**
	 * Defaults to NONE. It is read when a default collector is built and when validate decides
	 * which revocation checks to run.
	 */
	private ValidationDataOptions validationDataOptions = ValidationDataOptions.NONE;

	private boolean failOnError;

	private long maxSize = -1;

	/**
	 * Holds a supplier rather than a collector, so each call gets a collector of its own. Both the
	 * supplier and what it returns may be null, and either case falls back to a default.
	 */
	private Supplier<IValidationDataCollector> validationDataCollector;

	@Override
	public void extend(IVSSignatureContainerEntry entryState)
			throws GeneralSecurityException, IOException {
		IValidationDataCollector collector = null;
		if (getValidationDataCollector() != null) {
			collector = getValidationDataCollector().get();
		}
		// This fallback covers both a missing supplier and one that returned null. The options
		// must be set before collect so that they shape what is gathered.
		if (collector == null) {
			EntryStateValidationDataCollector entryCollector = new EntryStateValidationDataCollector(
					entryState);
			entryCollector.setValidationDataOptions(getValidationDataOptions());
			collector = entryCollector;
		}

		// A GeneralSecurityException or IOException from collecting propagates to the caller, and
		// the entry is then left unextended.
		IExtendedValidationData validationData = collector.collect();

		// The entry held by the state is extended, not the state itself, so the hook receives the
		// same kind of object as in process.
		extend((T) entryState.getEntry(), validationData);
	}

	/**
	 * Subclass hook that writes the collected data into the entry.
	 */
	protected abstract void extend(T entry,
			IExtendedValidationData validationData) throws IOException;

	public long getMaxSize() {
		return maxSize;
	}

	public Supplier<IValidationDataCollector> getValidationDataCollector() {
		return validationDataCollector;
	}

	public ValidationDataOptions getValidationDataOptions() {
		return validationDataOptions;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	@Override
	public void process(ISignatureContainerBuilder builder, T entry)
			throws SecurityApplicationException, IOException {

		IValidationDataCollector collector = null;
		if (getValidationDataCollector() != null) {
			collector = getValidationDataCollector().get();
		}
		// Same fallback as in extend, but the default collector works from the bare entry because
		// no validation state exists while a container is being built.
		if (collector == null) {
			EntryValidationDataCollector entryCollector = new EntryValidationDataCollector(
					entry);
			entryCollector.setValidationDataOptions(getValidationDataOptions());
			collector = entryCollector;
		}

		IExtendedValidationData validationData = collector.collect();
		extend(entry, validationData);
	}

	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public void setValidationDataCollector(
			Supplier<IValidationDataCollector> validationDataCollector) {
		this.validationDataCollector = validationDataCollector;
	}

	public void setValidationDataOptions(
			ValidationDataOptions validationDataOptions) {
		this.validationDataOptions = validationDataOptions;
	}

	protected IValidationState validate(ISignatureContainerEntry entry) {
		IArgs contextArgs = Args.create();
		// Each revocation check is switched on only when the options ask for that kind of
		// revocation info. For example, options that add only OCSP responses give checkOCSP true
		// and checkCRL false.
		contextArgs.put("checkCRL",
				getValidationDataOptions().isAddRevocationInfoTypeCrl());
		contextArgs.put("checkOCSP",
				getValidationDataOptions().isAddRevocationInfoTypeOcsp());

		// ocspDepth and the caching strategy are fixed here and do not depend on the options.
		contextArgs.put("ocspDepth", OCSPDepth.FULL);
		contextArgs.put("stateCachingStrategy", StateCachingStrategy.noCache());

		IValidationContext validationContext = ValidationEnvironment.get()
				.getValidationContextFactory()
				.createValidationContext(contextArgs);

		ValidationParameters validationParameters = new ValidationParameters();
		IValidationState result = validationContext
				.getSignatureContainerEntryValidator().validate(entry, null,
						validationParameters);
		return result;
	}

}
