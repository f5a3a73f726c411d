/*
 * Enumerates the severity levels used for qualification checks, ERROR, WARNING and INFO, carrying
 * the values 0, 1 and 2, with ERROR as the default. Labels come from the package message bundle
 * under "QualificationSeverity.Label_" plus the key. get reads the level from the
 * "qualificationSeverity" argument.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.Message;
import de.obvara.tools.message.MessageBundle;

/**
 * Severity levels for qualification checks.
 * 
 */
public class QualificationSeverity extends EnumItem {
	public static final String ARG_QUALIFICATION_SEVERITY = "qualificationSeverity";

	static private final MessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta META = EnumItem
			.getMeta(QualificationSeverity.class);

	public static final QualificationSeverity ERROR = new QualificationSeverity(
			"error", 0); //$NON-NLS-1$

	public static final QualificationSeverity WARNING = new QualificationSeverity(
			"warning", 1); //$NON-NLS-1$

	public static final QualificationSeverity INFO = new QualificationSeverity(
			"info", 2); //$NON-NLS-1$

	static {
		// Marks ERROR as the default so that get has a fallback.
		ERROR.setDefault();
	}

	/**
	 * Falls back to the meta default (ERROR) when ArgTools yields nothing, so callers never
	 * receive null from this method.
	 */
	public static QualificationSeverity get(IArgs pArgs, String defaultName) {
		QualificationSeverity value = (QualificationSeverity) ArgTools
				.getEnumItem(pArgs, META, ARG_QUALIFICATION_SEVERITY,
						defaultName);
		if (value == null) {
			value = (QualificationSeverity) META.getDefault();
		}
		return value;
	}

	private int value;

	public QualificationSeverity(String key, int value) {
		super(key, new Message(Msg,
				"QualificationSeverity.Label_" + key)); //$NON-NLS-1$
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
