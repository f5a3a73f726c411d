package de.obvara.security.signature.policy;

/**
 * A reference to notices of an organization (NoticeReference of a user notice).
 */
public interface INoticeReference {

	public int[] getNoticeNumbers();

	public String getOrganization();
}
