/*
 * Runs a DefaultSignatureContainerValidator over the container given at construction, passing on
 * this processor's arguments, and then walks the entry states of the resulting container state.
 * Each entry state whose entry adapts to ISignatureContainerEntryExtender is handed to that
 * extender. The container itself is set as the result, whether or not any entry was extended.
 */
package de.obvara.security.processor.validation.standard;

import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.processor.validation.CommonSignatureContainerProcessor;
import de.obvara.security.processor.validation.standard.DefaultSignatureContainerValidatorFactory.DefaultSignatureContainerValidator;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.factory.IFactory;

import java.util.List;

/**
 * Validates a signature container and extends each entry that offers an
 * {@link ISignatureContainerEntryExtender} with the validation data found. The result is the
 * container.
 */
public class DefaultSignatureContainerExtender extends CommonSignatureContainerProcessor<ISignatureContainer> {

	public DefaultSignatureContainerExtender(IFactory factory, ISignatureContainer signatureContainer) {
		super(factory, signatureContainer);
	}

	@Override
	protected void process() throws Exception {
		// The validator is created here with a null factory rather than through
		// DefaultSignatureContainerValidatorFactory, so no document is set on it.
		DefaultSignatureContainerValidator validator = new DefaultSignatureContainerValidator(null,
				getSignatureContainer());
		validator.setArgs(getArgs());
		IVSSignatureContainer containerState = validator.perform(null);
		// A null container state or entry list means nothing is extended; the container is still
		// set as the result below.
		List<?> entryStates = containerState == null ? null : containerState.getSignatureEntryStates();
		if (entryStates != null) {
			for (Object entryState : entryStates) {
				// The list is untyped, so objects that are not IVSSignatureContainerEntry are
				// skipped instead of failing a cast.
				if (!(entryState instanceof IVSSignatureContainerEntry)) {
					continue;
				}
				IVSSignatureContainerEntry state = (IVSSignatureContainerEntry) entryState;
				// The null default means entries without an extender are left as they are.
				ISignatureContainerEntryExtender extender = AdapterTools.getAdapter(state.getEntry(),
						ISignatureContainerEntryExtender.class, null);
				if (extender != null) {
					extender.extend(state);
				}
			}
		}
		setResult(getSignatureContainer());
	}

}
