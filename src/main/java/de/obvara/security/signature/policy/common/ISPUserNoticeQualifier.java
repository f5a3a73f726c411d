package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.security.signature.policy.IQualifier;

/**
 * The SPUserNotice qualifier: a notice reference and/or an explicit text to be shown to the user.
 */
public interface ISPUserNoticeQualifier extends IQualifier {

	public String getExplicitText();

	public INoticeReference getNoticeReference();
}
