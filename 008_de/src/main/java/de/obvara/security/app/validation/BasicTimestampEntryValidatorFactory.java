/*
 * Lazily created shared factory. It ignores both its entry and its args and returns a new
 * BasicTimestampEntryValidator on every call, so validators are never reused across entries.
 */
package de.obvara.security.app.validation;

import de.obvara.security.signature.ITimestampEntry;
import de.obvara.tools.functor.IArgs;

public class BasicTimestampEntryValidatorFactory implements
		ITimestampEntryValidatorFactory {

	private static BasicTimestampEntryValidatorFactory Instance;

	public static BasicTimestampEntryValidatorFactory get() {
		if (Instance == null) {
			Instance = new BasicTimestampEntryValidatorFactory();
		}
		return Instance;
	}

	public ITimestampEntryValidator createValidator(ITimestampEntry entry, IArgs args) {
		return new BasicTimestampEntryValidator();
	}

}
