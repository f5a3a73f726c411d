/*
 * Pairs an organization name with the numbers of its notices, for use in a user notice qualifier.
 */
package de.obvara.security.signature.policy;

/**
 * A plain {@link INoticeReference}.
 */
public class NoticeReference implements INoticeReference {

	private final String organization;

	private final int[] noticeNumbers;

	public NoticeReference(String organization, int[] noticeNumbers) {
		super();
		this.organization = organization;
		// A null array becomes empty, so getNoticeNumbers never returns null; the organization is
		// kept as given.
		this.noticeNumbers = noticeNumbers == null ? new int[0] : noticeNumbers;
	}

	@Override
	public int[] getNoticeNumbers() {
		return noticeNumbers;
	}

	@Override
	public String getOrganization() {
		return organization;
	}
}
