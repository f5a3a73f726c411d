/*
 * Builds a timestamp entry validator whose settings come from optional arguments, with defaults
 * when an argument is absent; the entry itself is not consulted.
 */
package de.obvara.document.discrete;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.security.app.validation.ITimestampEntryValidator;
import de.obvara.security.app.validation.ITimestampEntryValidatorFactory;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class DiscreteTimestampEntryValidatorFactory extends
		DiscreteEntryValidatorFactory implements
		ITimestampEntryValidatorFactory {

	@Override
	public ITimestampEntryValidator createValidator(ITimestampEntry entry,
			IArgs args) {
		DiscreteTimestampEntryValidator validator = new DiscreteTimestampEntryValidator();
		// Transformations are considered unless the args set considerTransformations to false.
		validator.setConsiderTransformations(ArgTools.getBoolean(args,
				"considerTransformations", true));
		// The permission is read as an int code and mapped back through MDPPermission.of; it
		// defaults to FillSignAndAnnotate's value.
		validator.setDefaultPermissions(MDPPermission.of(ArgTools.getInt(args,
				"defaultPermissions", MDPPermission.FillSignAndAnnotate
						.getValue())));
		return validator;
	}

}
