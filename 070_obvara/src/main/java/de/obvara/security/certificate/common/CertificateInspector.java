/*
 * Checks a certificate's validity period against the moment the inspector was created. It records
 * a warning through the inherited addWarning when the certificate is not yet valid, has expired,
 * or expires within a configurable number of days. check is the hook for the CommonInspector base
 * and delegates to checkValidityPeriod. The reference time is fixed at construction, so an
 * instance reused later still judges against that earlier instant.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.common.CommonInspector;
import de.obvara.tools.message.MessageBundle;

import java.text.DateFormat;
import java.util.Date;

public class CertificateInspector extends CommonInspector {

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * DateFormat is not thread-safe, so each use formats through a clone of this shared instance.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat
			.getDateInstance(DateFormat.SHORT);

	private final IX509Certificate certificate;
	private final Date now;
	/**
	 * Number of days ahead of now in which an impending expiry warns; -1 turns that check off.
	 */
	private int withinDays;
	private boolean addSubjectLabelToMessages;

	public CertificateInspector(IX509Certificate certificate) {
		super();
		this.certificate = certificate;
		this.now = new Date();
		this.addSubjectLabelToMessages = true;
		this.withinDays = 30;
	}

	/**
	 * @see de.obvara.security.common.CommonInspector#check()
	 */
	@Override
	protected void check() {
		checkValidityPeriod();
	}

	protected void checkValidityPeriod() {
		Date notBefore = certificate.getNotBefore();
		Date notAfter = certificate.getNotAfter();

		// At most one warning is issued: not-yet-valid wins over expired, and the expiry-soon
		// check runs only for a currently valid certificate.
		if (now.before(notBefore)) {
			addWarning(Msg.getString(
					"CertificateInspector.CertificateNotYetValid", //$NON-NLS-1$
					getSubjectLabel(), ((DateFormat) DATE_FORMAT.clone()).format(notBefore)));
		} else if (now.after(notAfter)) {
			addWarning(Msg.getString(
					"CertificateInspector.CertificateExpired", //$NON-NLS-1$
					getSubjectLabel(), ((DateFormat) DATE_FORMAT.clone()).format(notAfter)));
		} else if (withinDays != -1) {
			// The long literals make the product long: 30 days gives 2,592,000,000 ms, which would
			// overflow an int.
			long millis = withinDays * 24l * 60l * 60l * 1000l;
			if (new Date(now.getTime() + millis).after(notAfter)) {
				addWarning(Msg.getString(
						"CertificateInspector.CertificateWillExpire", //$NON-NLS-1$
						getSubjectLabel(), ((DateFormat) DATE_FORMAT.clone()).format(notAfter)));
			}
		}
	}

	private String getSubjectLabel() {
		if (addSubjectLabelToMessages) {
			return "'" + CertificateTools.getSubjectLabel(certificate) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		// With labels turned off, the message placeholder receives an empty string.
		return ""; //$NON-NLS-1$
	}

	public int getWithinDays() {
		return withinDays;
	}

	public boolean isAddSubjectLabelToMessages() {
		return addSubjectLabelToMessages;
	}

	public void setAddSubjectLabelToMessages(
			boolean addSubjectLabelToMessages) {
		this.addSubjectLabelToMessages = addSubjectLabelToMessages;
	}

	public void setWithinDays(int withinDays) {
		this.withinDays = withinDays;
	}
}
