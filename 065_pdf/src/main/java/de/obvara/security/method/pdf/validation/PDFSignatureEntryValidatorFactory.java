/*
 * Creates PDF signature validators configured from the given arguments: transformations are
 * considered unless "considerTransformations" says otherwise, and "defaultPermissions" is an
 * integer turned into an MDPPermission, by default the value of FillSignAndAnnotate. The
 * container-entry variant builds the same validator and wraps it in a lambda that casts each entry
 * back to a signature entry.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryValidatorFactory;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ISignatureEntryValidatorFactory;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * The factory for PDF signature validation.
 */
public class PDFSignatureEntryValidatorFactory extends PDFEntryValidatorFactory
		implements ISignatureEntryValidatorFactory, ISignatureContainerEntryValidatorFactory {

	@Override
	public ISignatureEntryValidator createValidator(
			ISignatureEntry signatureEntry, IArgs args) {
		// Each call returns a new validator, so settings made for one call do not carry over to
		// another.
		PDFSignatureEntryValidator validator = new PDFSignatureEntryValidator();
		validator.setConsiderTransformations(ArgTools.getBoolean(args,
				"considerTransformations", true));
		validator.setDefaultPermissions(MDPPermission.of(ArgTools.getInt(args,
				"defaultPermissions", MDPPermission.FillSignAndAnnotate
						.getValue())));
		return validator;
	}

	/**
	 * The validator of a container entry, as the entry adapts to this factory.
	 */
	@Override
	public ISignatureContainerEntryValidator createValidator(ISignatureContainerEntry entry, IArgs args) {
		// Throws a ClassCastException if the container entry is not also a signature entry.
		ISignatureEntryValidator validator = createValidator((ISignatureEntry) entry, args);
		// The lambda casts each entry it is given as well, so only signature entries can be
		// validated through it.
		return (e, digest, parameters) -> validator.validate((ISignatureEntry) e, digest, parameters);
	}
}
