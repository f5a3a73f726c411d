/*
 * Adds SigG-specific timestamp checks after the superclass review. A timestamp whose token or
 * token info is missing or unreadable is invalidated. A token info whose policy OID equals the
 * ISIS-MTT accredited policy only adds an informational note; any other policy adds nothing and
 * does not invalidate.
 */
package de.obvara.security.app.validation.commonpki.qes.sigg;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.app.validation.commonpki.qes.QESTimestampReviewer;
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
 * Review for timestamps of qualified signatures
 */
public class QESSigGTimestampReviewer extends QESTimestampReviewer {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public QESSigGTimestampReviewer() {
		super();
	}

	public QESSigGTimestampReviewer(int severity) {
		super(severity);
	}

	@Override
	protected CommonPKIProfile getValidityPolicy() {
		return CommonPKIProfile.QES_SigG;
	}

	@Override
	protected void validate(IVSTimestamp timestamp, VSQualification qualification) {
		super.validate(timestamp, qualification);

		ITimestamp timestampImpl = timestamp.getTimestamp();
		if (timestampImpl == null) {
			qualification.invalidate(Msg.getString("SigGQualifiedTimestampReviewer.tsDataMissing")); //$NON-NLS-1$
			// Without the token there is no info to read, so the method stops after invalidating.
			return;
		}
		try {
			ITimestampInfo tstInfo = timestampImpl.getTimestampInfo();
			if (tstInfo == null) {
				qualification.invalidate(Msg.getString("SigGQualifiedTimestampReviewer.tsInfoMissing")); //$NON-NLS-1$
			} else {
				String policyOid = tstInfo.getPolicy();
				// Calling equals on the constant makes a null policy simply fail to match.
				if (ISISMTTObjectIdentifiers.id_isismtt_cp_accredited.getId().equals(policyOid)) {
					qualification.addMessage(ValidationMessage
							.createInfo(Msg.getString("SigGQualifiedTimestampReviewer.tsInfoFoundSigGPolicy"))); //$NON-NLS-1$
				}
			}

		} catch (IOException ioException) {
			// Failure to parse the token info is treated like missing data: the timestamp is
			// invalidated, with the I/O cause attached.
			qualification.invalidate(CommonValidationMessages.ERROR_IO(ioException));
		}
	}
}
