/*
 * Warns when a signature key has passed the expiry date that SigGDates gives for RSA or
 * elliptic-curve keys of that bit size. The target supplies the encryption algorithm and the key
 * bit size, and the current date comes from DateEnvironment. A warning is added only when today is
 * strictly after the expiry date, under a code made of the role joined with
 * ".weakSignatureAlgorithm".
 */
package de.obvara.security.algorithm.common;

import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.date.DateTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.validation.CommonValidator;
import de.obvara.tools.validation.ValidationResult;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Date;

public class WeakSignatureAlgorithmValidator extends CommonValidator<SignatureAlgorithm> {

	static final private IMessageBundle Msg = PACKAGE.Messages;
	private static final DateTimeFormatter FORMATTER =
			DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

	private final String role;

	public WeakSignatureAlgorithmValidator() {
		this(null);
	}

	public WeakSignatureAlgorithmValidator(String role) {
		super();
		this.role = role;
	}

	@Override
	protected void basicValidate(ValidationResult result, SignatureAlgorithm target) {
		checkEncryptionAlgorithm(result, target);
	}

	protected void checkEncryptionAlgorithm(ValidationResult result,
			SignatureAlgorithm target) {
		// Undefined or unknown encryption algorithms are skipped rather than warned about; all the
		// constants here are compared by identity.
		if (target == null || target.getEncryptionAlgorithm() == EncryptionAlgorithm.ALG_UNDEFINED ||
				target.getEncryptionAlgorithm() == EncryptionAlgorithm.ALG_UNKNOWN) {
			return;
		}

		LocalDate expirationDate;
		// Only RSA and the two EC constants have expiry tables; any other algorithm returns with
		// no warning.
		if (target.getEncryptionAlgorithm() == EncryptionAlgorithm.ALG_RSA) {
			expirationDate = SigGDates.getExpirationForRSAKeySize(target.getKeyBitSize());
		} else if (target.getEncryptionAlgorithm() == EncryptionAlgorithm.ALG_ECDSA ||
				target.getEncryptionAlgorithm() == EncryptionAlgorithm.ALG_EC) {
			expirationDate =
					SigGDates.getExpirationForECDSAKeySize(target.getKeyBitSize());
		} else {
			return;
		}

		Date now = DateEnvironment.get().now();
		LocalDate nowDate = DateTools.toLocalDate(now);
		if (nowDate.isAfter(expirationDate)) {
			// The message receives the algorithm name, the key bit size and the formatted expiry
			// date, in that order.
			IMessage msg = Msg
					.getMessage(
							"WeakSignatureAlgorithmValidator.WarningWeakSignatureAlgorithm",
							target.getEncryptionAlgorithm().getName(),
							target.getKeyBitSize(), FORMATTER.format(expirationDate));
			String code = StringTools.pathAppend(getRole(), ".",
					"weakSignatureAlgorithm");
			result.addWarning(code, msg.getString());
		}
	}

	public String getRole() {
		return role;
	}

}
