/*
 * Returns a new discrete signature entry validator for each request, configured from args without
 * looking at the signature entry. Transformations are considered unless "considerTransformations"
 * is false. Default permissions come from the "defaultPermissions" integer and fall back to the
 * value of FillSignAndAnnotate.
 */
package de.obvara.document.discrete;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ISignatureEntryValidatorFactory;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class DiscreteSignatureEntryValidatorFactory extends DiscreteEntryValidatorFactory
		implements ISignatureEntryValidatorFactory {

	@Override
	public ISignatureEntryValidator createValidator(ISignatureEntry signatureEntry, IArgs args) {
		DiscreteSignatureEntryValidator validator = new DiscreteSignatureEntryValidator();
		validator.setConsiderTransformations(ArgTools.getBoolean(args, "considerTransformations", true));
		validator.setDefaultPermissions(MDPPermission.of(ArgTools.getInt(args, "defaultPermissions", MDPPermission.FillSignAndAnnotate.getValue())));
		return validator;
	}

}
