/*
 * Warns when a digest algorithm is in use after the expiry date that SigGDates gives for its name,
 * comparing against the current date from DateEnvironment. The warning code is the role joined
 * with ".weakDigestAlgorithm" by pathAppend, and the message carries the name and the formatted
 * expiry date.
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

public class WeakDigestAlgorithmValidator extends CommonValidator<DigestAlgorithm> {

	static final private IMessageBundle Msg = PACKAGE.Messages;
	/**
	 * Short localized style in the default locale, used only for the date in the warning text.
	 */
	private static final DateTimeFormatter FORMATTER =
			DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);

	private final String role;

	public WeakDigestAlgorithmValidator() {
		this(null);
	}

	public WeakDigestAlgorithmValidator(String role) {
		super();
		this.role = role;
	}

	@Override
	protected void basicValidate(ValidationResult result, DigestAlgorithm target) {
		checkDigestAlgorithm(result, target);
	}

	protected void checkDigestAlgorithm(ValidationResult result, DigestAlgorithm target) {
		// A null target, such as one from an unregistered name, or a target without a name
		// produces no warning.
		if (target == null || target.getName() == null) {
			return;
		}
		Date now = DateEnvironment.get().now();
		LocalDate nowDate = DateTools.toLocalDate(now);
		LocalDate expirationDate =
				SigGDates.getExpirationForDigestAlgorithm(target.getName());
		// The comparison is strictly after, so on the expiry date itself the algorithm still
		// passes.
		if (nowDate.isAfter(expirationDate)) {
			IMessage msg = Msg
					.getMessage("WeakDigestAlgorithmValidator.WarningWeakDigestAlgorithm",
							target.getName(), FORMATTER.format(expirationDate));
			String code = StringTools.pathAppend(getRole(), ".", "weakDigestAlgorithm");
			result.addWarning(code, msg.getString());
		}

	}

	public String getRole() {
		return role;
	}

}
