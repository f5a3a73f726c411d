/*
 * Builds a user notice qualifier from configuration arguments. The notice reference is built only
 * when an organization is given, with its notice numbers parsed from the argument list. The
 * explicit text is optional as long as a reference exists.
 */
package de.obvara.security.signature.policy.common;

import de.obvara.security.signature.policy.INoticeReference;
import de.obvara.security.signature.policy.NoticeReference;
import de.obvara.tools.factory.CommonFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

/**
 * Creates an {@link SPUserNoticeQualifier} from the arguments "explicitText", "organization" and
 * "noticeNumbers" (a list of numbers). At least the text or the organization is needed.
 */
public class SPUserNoticeQualifierFactory extends CommonFactory<ISPUserNoticeQualifier> {

	public static final String ARG_EXPLICITTEXT = "explicitText";

	public static final String ARG_NOTICENUMBERS = "noticeNumbers";

	public static final String ARG_ORGANIZATION = "organization";

	@Override
	public ISPUserNoticeQualifier createInstance(IArgs args) throws ObjectCreationException {
		String explicitText = ArgTools.getString(args, ARG_EXPLICITTEXT, null);
		String organization = ArgTools.getString(args, ARG_ORGANIZATION, null);
		INoticeReference reference = null;
		if (organization != null) {
			// Without "noticeNumbers" the list is empty, which gives a reference with no numbers.
			List<Object> numbers = ArgTools.getList(args, ARG_NOTICENUMBERS, List.of());
			int[] noticeNumbers = new int[numbers.size()];
			try {
				for (int i = 0; i < noticeNumbers.length; i++) {
					// Each entry is turned into text and trimmed before parsing, so the number 3
					// and the string " 3 " both give 3, while "3a" raises an
					// ObjectCreationException.
					noticeNumbers[i] = Integer.parseInt(String.valueOf(numbers.get(i)).trim());
				}
			} catch (NumberFormatException e) {
				throw new ObjectCreationException("'" + ARG_NOTICENUMBERS + "' invalid", e);
			}
			reference = new NoticeReference(organization, noticeNumbers);
		}
		// Either part alone is enough; notice numbers given without an organization are ignored.
		if (reference == null && explicitText == null) {
			throw new ObjectCreationException("'" + ARG_EXPLICITTEXT + "' or '" + ARG_ORGANIZATION + "' required");
		}
		return new SPUserNoticeQualifier(reference, explicitText);
	}

	@Override
	public Class<?> getResultType() {
		return ISPUserNoticeQualifier.class;
	}
}
