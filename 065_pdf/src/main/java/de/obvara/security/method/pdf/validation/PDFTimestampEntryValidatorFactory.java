/*
 * Creates PDF document timestamp validators from the given arguments, through one shared factory
 * instance. Unlike the signature factory, transformations are not considered unless
 * "considerTransformations" asks for it, and "defaultPermissions" defaults to the value of
 * MDPPermission.Unknown. The container-entry variant builds the same validator and wraps it in a
 * lambda that casts each entry back to a timestamp entry.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.pd.MDPPermission;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerEntryValidatorFactory;
import de.obvara.security.app.validation.ITimestampEntryValidator;
import de.obvara.security.app.validation.ITimestampEntryValidatorFactory;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

/**
 * The factory for document timestamp validation.
 */
@SingletonClass
public class PDFTimestampEntryValidatorFactory
		extends
			PDFEntryValidatorFactory
		implements
			ITimestampEntryValidatorFactory, ISignatureContainerEntryValidatorFactory {

	/**
	 * Created when the class is initialized and returned by every call to get().
	 */
	private static final PDFTimestampEntryValidatorFactory Instance = new PDFTimestampEntryValidatorFactory();

	public static PDFTimestampEntryValidatorFactory get() {
		return Instance;
	}

	@Override
	public ITimestampEntryValidator createValidator(ITimestampEntry entry,
			IArgs args) {
		// A new validator is built per call; only the factory itself is shared.
		PDFTimestampEntryValidator validator = new PDFTimestampEntryValidator();
		validator.setConsiderTransformations(ArgTools.getBoolean(args,
				"considerTransformations", false));
		validator.setDefaultPermissions(MDPPermission.of(ArgTools.getInt(args,
				"defaultPermissions", MDPPermission.Unknown.getValue())));
		return validator;
	}

	/**
	 * The validator of a container entry, as the entry adapts to this factory.
	 */
	@Override
	public ISignatureContainerEntryValidator createValidator(ISignatureContainerEntry entry, IArgs args) {
		// Throws a ClassCastException if the container entry is not also a timestamp entry, and
		// the lambda casts each entry it validates the same way.
		ITimestampEntryValidator validator = createValidator((ITimestampEntry) entry, args);
		return (e, digest, parameters) -> validator.validate((ITimestampEntry) e, digest, parameters);
	}
}
