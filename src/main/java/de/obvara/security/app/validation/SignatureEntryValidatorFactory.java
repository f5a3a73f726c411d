package de.obvara.security.app.validation;

import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.functor.IArgs;

/**
 * Creates the validator of a signature entry by what the entry offers: its
 * {@link ISignatureEntryValidatorFactory}, else its {@link ISignatureEntryValidator}, else the
 * {@link UnknownSignatureEntryValidator}.
 */
public class SignatureEntryValidatorFactory implements ISignatureEntryValidatorFactory {

	private static final SignatureEntryValidatorFactory Instance = new SignatureEntryValidatorFactory();

	static public SignatureEntryValidatorFactory get() {
		return Instance;
	}

	@Override
	public ISignatureEntryValidator createValidator(ISignatureEntry entry, IArgs args) {
		ISignatureEntryValidatorFactory factory = AdapterTools.getAdapter(entry, ISignatureEntryValidatorFactory.class,
				null);
		if (factory != null && factory != this) {
			ISignatureEntryValidator validator = factory.createValidator(entry, args);
			if (validator != null) {
				return validator;
			}
		}
		ISignatureEntryValidator validator = AdapterTools.getAdapter(entry, ISignatureEntryValidator.class, null);
		return validator == null ? new UnknownSignatureEntryValidator() : validator;
	}

}
