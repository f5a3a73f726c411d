/*
 * Validates a certificate's validity period against the current time from DateEnvironment, driven
 * by named checks configured beforehand. setAction and the setError, setWarning and setIgnore
 * helpers add, replace or remove one Check per name, using severity 30 for errors and 20 for
 * warnings. basicValidate then walks every configured check and adds a notice to the result for
 * each one that fires. The only state checks share is the date format, which is locked while
 * formatting because DateFormat is not thread-safe.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.validation.CommonValidator;
import de.obvara.tools.validation.ValidationResult;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CertificateValidator extends CommonValidator<IX509Certificate> {

	/**
	 * One configured rule. The name selects the test, the value is its parameter (the day count
	 * for daysLeft), the severity is the notice level, and a debug value of "trigger" forces the
	 * notice even when the date condition is false.
	 */
	static class Check {

		String name;

		String debug;

		Object value;

		int severity;

		/*
		 * constructor
		 */
		public Check(String name, Object value, int severity, String debug) {
			super();
			this.name = name;
			this.value = value;
			this.severity = severity;
			this.debug = debug;
		}
	}

	final static public String ACTION_ERROR = "error";

	final static public String ACTION_IGNORE = "ignore";

	final static public String ACTION_DEFAULT = "default";

	final static public String ACTION_WARNING = "warning";

	final static public String CHECK_DAYS_LEFT = "daysLeft";

	final static public String CHECK_NOT_AFTER = "notAfter";

	final static public String CHECK_NOT_BEFORE = "notBefore";

	final static public String CHECK_FAIL = "fail";

	final static private MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Shared by all instances and threads, so formatDate formats only while holding this object's
	 * lock.
	 */
	final static private DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);

	private static String formatDate(Date date) {
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(date);
		}
	}

	/**
	 * Actions applied when setAction receives "default"; CHECK_FAIL has no entry here.
	 */
	static private Map<String, String> defaults = new HashMap();
	static {
		defaults.put(CHECK_DAYS_LEFT, ACTION_WARNING);
		defaults.put(CHECK_NOT_AFTER, ACTION_ERROR);
		defaults.put(CHECK_NOT_BEFORE, ACTION_ERROR);
	}

	private boolean addSubjectLabel = true;

	/**
	 * Keyed by check name, so setting a name again replaces its earlier Check; HashMap iteration
	 * order is unspecified, so notices may come out in any order.
	 */
	private final Map<String, Check> checks = new HashMap();

	final static private Logger Log = PACKAGE.Log;

	@Override
	protected void basicValidate(ValidationResult result, IX509Certificate value) {
		Date now = DateEnvironment.get().now();
		Date notBefore = value.getNotBefore();
		Date notAfter = value.getNotAfter();
		// With no checks configured, nothing is added to the result.
		for (Check check : checks.values()) {
			if (CHECK_NOT_BEFORE.equals(check.name)) {
				// Fires only when now is strictly before notBefore, so exactly at notBefore the
				// certificate counts as valid.
				if (now.before(notBefore) || "trigger".equals(check.debug)) {
					String message = Msg.getString(
							"CertificatePeriodValidator.CertificateNotYetValid",
							getSubjectLabel(value), formatDate(notBefore));
					result.addNotice(check.severity, message, null, true);
				}
			} else if (CHECK_NOT_AFTER.equals(check.name)) {
				if (now.after(notAfter) || "trigger".equals(check.debug)) {
					String message = Msg.getString(
							"CertificatePeriodValidator.CertificateExpired",
							getSubjectLabel(value), formatDate(notAfter));
					result.addNotice(check.severity, message, null, true);
				}
			} else if (CHECK_DAYS_LEFT.equals(check.name)) {
				try {
					// The registry converts the check value to an Integer, and zero or a negative
					// count disables the check.
					int days = ((Integer) ConverterRegistry.get().convert(check.value,
							Integer.class)).intValue();
					if (days > 0) {
						// Long arithmetic is required here: in int the product would overflow from
						// 25 days on. For example, 7 days gives 604,800,000 ms.
						long offset = 24L * 60L * 60L * 1000L * days;
						Date checkDate = new Date(now.getTime() + offset);
						// Fires when the window reaches past notAfter while the certificate has
						// not yet expired, so an expired certificate gets only the notAfter
						// notice. For example, a certificate expiring in 3 days under a 7-day
						// window fires, and "trigger" also lets it fire after expiry.
						if (checkDate.after(notAfter)
								&& (!now.after(notAfter) || "trigger".equals(check.debug))) {
							String message = Msg.getString(
									"CertificatePeriodValidator.CertificateWillExpire",
									getSubjectLabel(value), formatDate(notAfter));
							result.addNotice(check.severity, message, null, true);
						}
					}
				} catch (ConversionException e) {
					// A value that cannot be converted is only logged, and the other checks still
					// run.
					Log.log(Level.WARNING, "cannot convert 'daysLeft' = " + check.value
							+ " to integer");
				}
			} else if (CHECK_FAIL.equals(check.name)) {
				// A fail check adds its notice unconditionally.
				result.addNotice(check.severity, "failed", null, true);
			} else {
				Log.log(Level.WARNING, "cannot understand " + check.name);
			}
		}
	}

	/**
	 * Quotes the label and adds a trailing space so it can be placed directly before the message
	 * text; it returns an empty string when labels are off.
	 */
	protected String getSubjectLabel(IX509Certificate value) {
		if (isAddSubjectLabel()) {
			return "'" + CertificateTools.getSubjectLabel(value) + "' ";
		}
		return "";
	}

	/**
	 * @return the addSubjectLabel
	 */
	public boolean isAddSubjectLabel() {
		return addSubjectLabel;
	}

	/**
	 * A check definition with different levels.
	 * 
	 * @param name
	 * @param value
	 * @param level
	 *            a severity level (error | warning | ignore) or "default" (see
	 *            defaults in this class)
	 * @param debug
	 */
	public void setAction(String name, Object value, String level, String debug) {
		// A "default" level is looked up by check name. A name with no default gives null, and
		// null, like any unrecognized level, falls through to a warning of severity 20.
		if (ACTION_DEFAULT.equals(level)) {
			level = defaults.get(name);
		}
		if (ACTION_IGNORE.equals(level)) {
			checks.remove(name);
		} else if (ACTION_WARNING.equals(level)) {
			checks.put(name, new Check(name, value, 20, debug));
		} else if (ACTION_ERROR.equals(level)) {
			checks.put(name, new Check(name, value, 30, debug));
		} else {
			// level should be of the three named values above
			checks.put(name, new Check(name, value, 20, debug));
		}
	}

	/**
	 * @param addSubjectLabel
	 *            the addSubjectLabel to set
	 */
	public void setAddSubjectLabel(boolean addSubjectLabel) {
		this.addSubjectLabel = addSubjectLabel;
	}

	public void setError(String name, Object value) {
		checks.put(name, new Check(name, value, 30, null));
	}

	public void setExpirationWarningPeriod(int days) {
		setWarning(CHECK_DAYS_LEFT, Integer.valueOf(days));
	}

	/**
	 * The value is ignored; the named check is simply removed.
	 */
	public void setIgnore(String name, Object value) {
		checks.remove(name);
	}

	public void setWarning(String name, Object value) {
		checks.put(name, new Check(name, value, 20, null));
	}
}
