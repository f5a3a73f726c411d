/*
 * Produces the state to collect from by validating the entry anew. A signature entry is validated
 * by the signature entry validator of a fresh context from the environment's factory. Any other
 * entry gets the default state of its adapter, or null if it has none.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Collects the validation data of a signature container entry: the entry is validated first
 * (checking CRLs and OCSP as the options ask), then the data is taken from its state.
 */
public class EntryValidationDataCollector extends CommonValidationDataCollector {

	private final ISignatureContainerEntry entry;

	public EntryValidationDataCollector(ISignatureContainerEntry entry) {
		this.entry = entry;
	}

	@Override
	protected IValidationState getState() {
		if (entry instanceof ISignatureEntry) {
			IArgs contextArgs = Args.create();
			// The context checks CRLs and OCSP exactly when that revocation type is to be
			// collected, so the resulting state holds the data the later walk takes.
			contextArgs.put("checkCRL", getValidationDataOptions().isAddRevocationInfoTypeCrl()); //$NON-NLS-1$
			contextArgs.put("checkOCSP", getValidationDataOptions().isAddRevocationInfoTypeOcsp()); //$NON-NLS-1$
			IValidationContext context = ValidationEnvironment.get().getValidationContextFactory()
					.createValidationContext(contextArgs);
			// No document digest is passed, and default ValidationParameters are used.
			return context.getSignatureEntryValidator().validate((ISignatureEntry) entry, null,
					new ValidationParameters());
		}
		ISignatureContainerEntryDefaultStateFactory factory = AdapterTools.getAdapter(entry,
				ISignatureContainerEntryDefaultStateFactory.class, null);
		return factory == null ? null : factory.createDefaultState(entry);
	}

}
