/*
 * Checks an X509Extension holder against every profile in a set and collects all findings in one
 * validation state. An extension counts as present when its OID is in the critical or non-critical
 * OID set. Present extensions are checked against the support rule's negative levels and the
 * criticality rule; absent ones only against the support rule's positive levels. MUST and MUST_NOT
 * breaches invalidate the state, SHOULD and SHOULD_NOT breaches add a warning, and any other level
 * passes silently.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.standard.validation.DefaultValidationState;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.MessageBundle;

import java.security.cert.X509Extension;

public class ExtensionProfileValidator {

	private static final MessageBundle Msg = PACKAGE.Messages;

	protected void validate(X509Extension extension, IExtensionProfile profile,
			ValidationState state) {
		String oid = profile.getOid();
		String name = profile.getName();
		boolean extensionPresent = false;
		boolean critical = false;
		// Per X509Extension, either getter may return null when no extensions of that kind exist;
		// the critical set is checked first and marks the extension critical.
		if (extension.getCriticalExtensionOIDs() != null
				&& extension.getCriticalExtensionOIDs().contains(oid)) {
			extensionPresent = true;
			critical = true;
		} else if (extension.getNonCriticalExtensionOIDs() != null
				&& extension.getNonCriticalExtensionOIDs().contains(oid)) {
			extensionPresent = true;
		}
		if (extensionPresent) {
			// For a present extension only MUST_NOT and SHOULD_NOT report anything; the other
			// levels fall out of the switch.
			switch (profile.getSupportGen()) {
			case MUST_NOT:
				state.invalidate(Msg.getString(
						"ExtensionProfileValidator.ExtGenMustNot", name, oid));
				break;
			case SHOULD_NOT:
				state.addMessage(ValidationMessage.createWarning(Msg.getString(
						"ExtensionProfileValidator.ExtGenShouldNot", name, oid)));
				break;
			}
			// Example: a profile whose critical level is MUST, with the extension present but
			// non-critical, takes the else branch and invalidates the state.
			if (critical) {
				switch (profile.getCritical()) {
				case MUST_NOT:
					state.invalidate(Msg.getString(
							"ExtensionProfileValidator.ExtCriticalMustNot",
							name, oid));
					break;
				case SHOULD_NOT:
					state.addMessage(ValidationMessage
							.createWarning(Msg
									.getString(
											"ExtensionProfileValidator.ExtCriticalShouldNot",
											name, oid)));
					break;
				}
			} else {
				switch (profile.getCritical()) {
				case MUST:
					state.invalidate(Msg.getString(
							"ExtensionProfileValidator.ExtCriticalMust", name,
							oid));
					break;
				case SHOULD:
					state.addMessage(ValidationMessage
							.createWarning(Msg
									.getString(
											"ExtensionProfileValidator.ExtCriticalShould",
											name, oid)));
					break;
				}
			}
		} else {
			// For an absent extension criticality is not checked; MUST invalidates and SHOULD
			// warns.
			switch (profile.getSupportGen()) {
			case MUST:
				state.invalidate(Msg.getString(
						"ExtensionProfileValidator.ExtGenMust", name, oid));
				break;
			case SHOULD:
				state.addMessage(ValidationMessage.createWarning(Msg.getString(
						"ExtensionProfileValidator.ExtGenShould", name, oid)));
				break;
			}
		}
	}

	public IValidationState validate(X509Extension extension,
			IExtensionProfileSet profileSet) {
		// One state is shared across all profiles, so findings pile up and one failing profile
		// does not stop the remaining checks.
		DefaultValidationState target = new DefaultValidationState();
		IExtensionProfile[] profiles = profileSet.getExtensionProfiles();
		for (IExtensionProfile profile : profiles) {
			validate(extension, profile, target);
		}
		return target;
	}
}
