package de.obvara.tools.validation;

import de.obvara.tools.notice.INotice;

import java.util.List;

/**
 * The outcome of a validation: the notices found about the target, with severity 10
 * (information), 20 (warning) or 30 (error).
 */
public interface IValidationResult {

	/**
	 * The notices in the order found.
	 */
	public List<INotice> getNotices();

	/**
	 * The notice texts, one per line.
	 */
	public String getSummary();

	/**
	 * The object validated.
	 */
	public Object getTarget();

	/**
	 * true if a notice has severity 30 or more.
	 */
	public boolean hasError();

	/**
	 * true if there is any notice.
	 */
	public boolean hasNotices();

	/**
	 * true if a notice has a severity from 20 up to (not including) 30.
	 */
	public boolean hasWarning();

}
