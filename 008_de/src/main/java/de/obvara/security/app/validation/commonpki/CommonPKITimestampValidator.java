/*
 * Checks one timestamp token: that its info and signatures are present, that its signatures hold
 * at the token's own generation time under the timestamping key purpose, and that its message
 * imprint equals a digest supplied by the caller. validate collects every problem on a single
 * VSTimestamp instead of stopping at the first one, and it runs the signature and digest checks
 * only when both the info and a non-null container are available.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IVSDigest;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

public class CommonPKITimestampValidator implements ITimestampValidator {

	private static final MessageBundle Msg = PACKAGE.Messages;

	public CommonPKITimestampValidator() {
		super();
	}

	@Override
	public IVSTimestamp validate(ITimestampToken timestamp, IDigest digestToCompare,
			IValidationParameters validationParameter) {
		VSTimestamp timestampState = new VSTimestamp(timestamp);
		ITimestampInfo timestampInfo = null;
		try {
			timestampInfo = timestamp.getTimestampInfo();
			if (timestampInfo == null) {
				// Missing info invalidates the state, but the signature container is still checked
				// below so that its problem is recorded as well.
				timestampState
						.invalidate(Msg
								.getString("CommonPKITimestampValidator.errorMissingTimestampInfo"));
			}
		} catch (IOException e) {
			timestampState.invalidate(CommonValidationMessages.ERROR_IO(e));
		}
		ISignatureContainer signatureContainer = timestamp
				.getSignatureContainer();
		// An empty container is invalidated here, yet because it is not null the signature and
		// digest checks below still run on it.
		if (signatureContainer == null || signatureContainer.getSize() == 0) {
			timestampState
					.invalidate(Msg
							.getString("CommonPKITimestampValidator.errorMissingSignatures"));
		}
		if (timestampInfo != null && signatureContainer != null) {
			timestampState.setSignatureState(validateSignatures(
					signatureContainer, timestampInfo.getGenTime(),
					validationParameter));
			timestampState.setDigestState(validateDigest(timestampInfo,
					digestToCompare));
		}
		return timestampState;
	}

	protected IVSDigest validateDigest(ITimestampInfo timestampInfo,
			IDigest digestToCompare) {
		// The reference digest and algorithm name are recorded before the null check, so even a
		// state without comparison shows what the token claims.
		VSDigest vsDigest = new VSDigest(-1);
		byte[] referenceDigest = timestampInfo.getMessageImprintHash();
		vsDigest.setReferenceDigest(referenceDigest);
		vsDigest.setAlgorithmName(OIDTools
				.getDigestAlgorithmName(timestampInfo
						.getMessageImprintAlgorithmOID()));
		// With no digest to compare, the state gets neither a verified nor a failed message.
		if (digestToCompare == null) {
			// setting reference digest only
			return vsDigest;
		}
		byte[] calculatedDigest = digestToCompare.getBytes();
		vsDigest.setCalculatedDigest(calculatedDigest);
		// The comparison is byte by byte on the raw digest values; any difference in length or
		// content invalidates the state.
		if (Arrays.equals(referenceDigest, calculatedDigest)) {
			vsDigest.addMessage(CommonValidationMessages
					.INFO_DIGEST_VERIFIED_TRUE());
			vsDigest.increaseState(IValidationState.STATE_VALID);
		} else {
			vsDigest.invalidate(CommonValidationMessages
					.ERROR_DIGEST_VERIFIED_FALSE());
		}
		return vsDigest;
	}

	protected IVSSignatureContainer validateSignatures(
			ISignatureContainer signatures, Date timestampTime,
			IValidationParameters validationParameter) {
		// The token's generation time becomes the test date and the key purpose is forced to
		// timestamping, on a copy, so the signers are judged at the moment of stamping.
		ValidationParameters copy = ValidationParameters
				.copy(validationParameter);
		copy.setDateToTest(timestampTime);
		copy.setKeyPurpose(EnumKeyPurpose.TIMESTAMPING);
		return ValidationContext.get().getSignatureContainerValidator()
				.validate(signatures, null, copy);
	}

}
