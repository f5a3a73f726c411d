/*
 * Runs the inherited qualified-timestamp validation first. A missing timestamp or missing
 * timestamp info then invalidates the qualification, and a policy equal to the ISIS-MTT accredited
 * OID adds an info message.
 */
package de.obvara.security.app.validation.isismtt;

import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSQualification;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;

import org.bouncycastle.asn1.isismtt.ISISMTTObjectIdentifiers;

/**
 * Der Validator für AG-Sig QZ (qualifizierter Zeitstempel).
 */

public class SigGQualifiedTimestampReviewer extends
		QualifiedTimestampReviewer {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public SigGQualifiedTimestampReviewer() {
		super();
	}

	/**
	 * Constructor.
	 */
	public SigGQualifiedTimestampReviewer(int checked) {
		super(checked);
	}

	@Override
	protected String getValidityPolicy() {
		return "SIGG"; //$NON-NLS-1$
	}

	@Override
	protected void validate(IVSTimestamp timestampState,
			VSQualification qsState) {
		super.validate(timestampState, qsState);

		ITimestamp ts = timestampState.getTimestamp();
		// Returning here skips the policy check, since there is no timestamp to read it from.
		if (ts == null) {
			qsState.invalidate(Msg
					.getString("SigGQualifiedTimestampReviewer.tsDataMissing")); //$NON-NLS-1$
			return;
		} else {
			try {
				// Policy
				// *******
				ITimestampInfo info = ts.getTimestampInfo();
				if (info == null) {
					qsState.invalidate(Msg
							.getString("SigGQualifiedTimestampReviewer.tsInfoMissing")); //$NON-NLS-1$
				} else {
					String policy = info.getPolicy();
					// A different or null policy is not an error; only a match adds a message.
					if (ISISMTTObjectIdentifiers.id_isismtt_cp_accredited
							.getId().equals(policy)) {
						// we are SigG!
						qsState.addMessage(ValidationMessage
								.createInfo(Msg
										.getString("SigGQualifiedTimestampReviewer.tsInfoFoundSigGPolicy"))); //$NON-NLS-1$
					}
				}

			} catch (IOException e) {
				// An IOException from reading the timestamp info invalidates the qualification
				// instead of propagating.
				qsState.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
		}
	}
}
