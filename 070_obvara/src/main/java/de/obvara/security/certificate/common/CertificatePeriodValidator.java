/*
 * Validates a certificate's validity period against the current time and adds at most one notice
 * or warning to a ValidationResult per call. basicValidate, reached through the CommonValidator
 * base, casts the data and passes it to checkValidityPeriod. Settings come from the setters or
 * from configure, which reads element attributes. By default no expiry warning is given and
 * out-of-period findings use the non-strict severity.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.validation.CommonValidator;
import de.obvara.tools.validation.ValidationResult;

import java.text.DateFormat;
import java.util.Date;

/**
 * A validator for the validity period of a certificate.
 * 
 */
public class CertificatePeriodValidator extends CommonValidator implements IElementConfigurable {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateInstance(DateFormat.SHORT);

	private boolean addSubjectLabel = true;
	/**
	 * -1 disables the expiry-soon warning; any other value is a number of days.
	 */
	private int expirationWarningPeriod = -1; // default is no warning
	/**
	 * Chooses the severity passed with a not-yet-valid or expired notice: 30 when set, 20
	 * otherwise.
	 */
	private boolean strict = false;

	public CertificatePeriodValidator() {
		super();
	}

	protected void basicValidate(ValidationResult result, Object data) {
		// The cast throws ClassCastException if the data is not an IX509Certificate.
		IX509Certificate certificate = (IX509Certificate) data;

		checkValidityPeriod(result, certificate);
	}

	protected void checkValidityPeriod(ValidationResult result,
			IX509Certificate certificate) {
		// The reference time is taken anew on every call, so one validator can be reused over
		// time.
		Date now = new Date();
		Date notBefore = certificate.getNotBefore();
		Date notAfter = certificate.getNotAfter();
		// Not-yet-valid is tested before expired, and the expiry-soon check runs only when the
		// certificate is currently valid.
		if (now.before(notBefore)) {
			String message = Msg
					.getString(
							"CertificatePeriodValidator.CertificateNotYetValid", //$NON-NLS-1$
							getSubjectLabel(certificate),
							((DateFormat) DATE_FORMAT.clone()).format(notBefore));
			result.addNotice(isStrict() ? 30
					: 20,
					message);
		} else if (now.after(notAfter)) {
			String message = Msg
					.getString(
							"CertificatePeriodValidator.CertificateExpired", //$NON-NLS-1$
							getSubjectLabel(certificate),
							((DateFormat) DATE_FORMAT.clone()).format(notAfter));
			result.addNotice(isStrict() ? 30
					: 20,
					message);
		} else if (getExpirationWarningPeriod() != -1) {
			// Days become milliseconds in long arithmetic; for example, 14 days gives
			// 1,209,600,000 ms, and the warning fires when notAfter lies before now plus that
			// span.
			long millis = getExpirationWarningPeriod() * 24l * 60l * 60l * 1000l;
			if (new Date(now.getTime() + millis).after(notAfter)) {
				// A near expiry is always a warning, whatever the strict setting, with null as the
				// second argument.
				result.addWarning(
						Msg.getString(
								"CertificatePeriodValidator.CertificateWillExpire", //$NON-NLS-1$
								getSubjectLabel(certificate),
								((DateFormat) DATE_FORMAT.clone()).format(notAfter)), null);
			}
		}
	}

	public int getExpirationWarningPeriod() {
		return expirationWarningPeriod;
	}

	protected String getSubjectLabel(IX509Certificate certificate) {
		if (isAddSubjectLabel()) {
			return "'" + CertificateTools.getSubjectLabel(certificate) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return ""; //$NON-NLS-1$
	}

	public boolean isAddSubjectLabel() {
		return addSubjectLabel;
	}

	public boolean isStrict() {
		return strict;
	}

	public void setAddSubjectLabel(boolean addSubjectLabel) {
		this.addSubjectLabel = addSubjectLabel;
	}

	public void setExpirationWarningPeriod(int expirationWarningPeriod) {
		this.expirationWarningPeriod = expirationWarningPeriod;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

	/**
	 * Reads the attributes "addSubjectLabel", "expirationWarningPeriod" (days) and "strict"; an
	 * absent one keeps its value.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		setAddSubjectLabel(ElementTools.getBool(element, "addSubjectLabel", isAddSubjectLabel())); //$NON-NLS-1$
		setExpirationWarningPeriod(ElementTools.getInt(element, "expirationWarningPeriod", //$NON-NLS-1$
				getExpirationWarningPeriod()));
		setStrict(ElementTools.getBool(element, "strict", isStrict())); //$NON-NLS-1$
	}
}
