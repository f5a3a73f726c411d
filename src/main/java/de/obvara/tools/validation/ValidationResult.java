package de.obvara.tools.validation;

import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain {@link IValidationResult} that validators fill.
 */
public class ValidationResult implements IValidationResult {

	static private final int SEVERITY_WARNING = 20;

	static private final int SEVERITY_ERROR = 30;

	private final List<INotice> notices = new ArrayList<>();

	private final Object target;

	public ValidationResult(Object target) {
		super();
		this.target = target;
	}

	private void addNotice(INotice notice) {
		if (notice != null) {
			notices.add(notice);
		}
	}

	public void addNotice(int severity, String message) {
		addNotice(severity, message, null, true);
	}

	public void addNotice(int severity, String message, Throwable throwable, boolean persistent) {
		addNotice(new Notice(severity, message, throwable, persistent));
	}

	/**
	 * Adds all notices of other (if not null).
	 */
	public void addNotices(IValidationResult other) {
		if (other != null) {
			for (INotice notice : other.getNotices()) {
				addNotice(notice);
			}
		}
	}

	/**
	 * Adds a warning (severity 20) with message; data that is an exception is kept as its cause.
	 */
	public void addWarning(String message, Object data) {
		addNotice(SEVERITY_WARNING, message, data instanceof Throwable ? (Throwable) data : null,
				true);
	}

	/**
	 * Adds a warning (severity 20) with a code and a message; without message the code is the
	 * text.
	 */
	public void addWarning(String code, String message) {
		addNotice(new Notice(SEVERITY_WARNING, true, code, message, null));
	}

	@Override
	public List<INotice> getNotices() {
		return notices;
	}

	@Override
	public String getSummary() {
		return ValidationTools.getSummary(this);
	}

	@Override
	public Object getTarget() {
		return target;
	}

	@Override
	public boolean hasError() {
		for (INotice notice : notices) {
			if (notice.getSeverity() >= SEVERITY_ERROR) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasNotices() {
		return !notices.isEmpty();
	}

	@Override
	public boolean hasWarning() {
		for (INotice notice : notices) {
			if (notice.getSeverity() >= SEVERITY_WARNING && notice.getSeverity() < SEVERITY_ERROR) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "ValidationResult[" + target + ", " + notices.size() + " notices]";
	}
}
