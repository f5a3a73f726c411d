/*
 * Defines the three report detail levels as fixed shared instances. Each has a URN id under the
 * DSS-X verification-report detail namespace and display text looked up through MessageTools by
 * its short key. They are compared by identity.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.MessageTools;

public class VerificationReportDetailLevel extends EnumItem {

	static private final String baseUrn = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:reportdetails:";

	public static final VerificationReportDetailLevel NO = new VerificationReportDetailLevel(
			baseUrn + "noDetails", "noDetails");

	public static final VerificationReportDetailLevel NOPATH = new VerificationReportDetailLevel(
			baseUrn + "noPathDetails", "noPathDetails");

	public static final VerificationReportDetailLevel ALL = new VerificationReportDetailLevel(
			baseUrn + "allDetails", "allDetails");

	public static final EnumMeta<VerificationReportDetailLevel> META = EnumItem
			.getMeta(VerificationReportDetailLevel.class);

	static {
		ALL.setDefault();
	}

	protected VerificationReportDetailLevel(String id, String messageKey) {
		super(id, MessageTools.getMessage(VerificationReportDetailLevel.class,
				messageKey));
	}

	/**
	 * Identity comparison holds only for the shared constant, not for another instance built with
	 * the same id through the protected constructor.
	 */
	public boolean isAll() {
		return this == ALL;
	}

	public boolean isNo() {
		return this == NO;
	}

	public boolean isNoPath() {
		return this == NOPATH;
	}

}
