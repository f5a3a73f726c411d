/*
 * Signature policy qualifier holding an optional notice reference and optional explicit text.
 * getStringValue formats whichever parts are present into lines and uses toString to join the
 * reference's notice numbers.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.tools.message.MessageBundle;
import de.obvara.tools.string.StringTools;

/**
 * Signature policy qualifier holding a user notice.
 */
public class SPUserNoticeQualifier extends CommonQualifier implements
		ISPUserNoticeQualifier {

	private INoticeReference noticeReference;
	private String explicitText;
	static private final MessageBundle Msg = PACKAGE.Messages;

	public SPUserNoticeQualifier(INoticeReference noticeReference,
			String explicitText) {
		super();
		this.noticeReference = noticeReference;
		this.explicitText = explicitText;
	}

	public String getOID() {
		return "1.2.840.113549.1.9.16.5.2"; //$NON-NLS-1$
	}

	public INoticeReference getNoticeReference() {
		return noticeReference;
	}

	public String getExplicitText() {
		return explicitText;
	}

	@Override
	public String getStringValue() {
		StringBuilder sb = new StringBuilder();
		if (getNoticeReference() != null) {
			String org = getNoticeReference().getOrganization();
			// getNoticeNumbers must not return null here, since both toString and the length check
			// below read the array.
			String nos = toString(getNoticeReference().getNoticeNumbers());
			String key = "SPUserNoticeQualifier.NoticeReference"; //$NON-NLS-1$
			// The plural key is chosen only for more than one number: {1, 2} gives "1, 2" under
			// NoticeReferenceN, while {5} or an empty array uses the singular key.
			if (getNoticeReference().getNoticeNumbers().length > 1) {
				key = "SPUserNoticeQualifier.NoticeReferenceN"; //$NON-NLS-1$
			}
			// Organization and joined numbers are passed as the two format arguments of the chosen
			// message.
			sb.append(Msg.getString(key,
					new Object[] { org, nos })).append(StringTools.LS);
		}
		// Each present part ends with a line separator; when neither part is set the result is an
		// empty string.
		if (getExplicitText() != null) {
			sb.append(getExplicitText()).append(StringTools.LS);
		}
		return sb.toString();
	}

	protected String toString(int[] values) {
		StringBuilder sb = new StringBuilder();
		// The separator is added only between elements, so {3, 7, 9} becomes "3, 7, 9" with no
		// trailing comma.
		for (int i = 0; i < values.length; i++) {
			sb.append(values[i]);
			if (i < values.length - 1) {
				sb.append(", "); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}

	@Override
	public String getLabel() {
		return Msg.getString("SPUserNoticeQualifier.Label"); //$NON-NLS-1$
	}
}
