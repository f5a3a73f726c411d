package de.obvara.tools.exception;

import de.obvara.tools.converter.IConverter;

/**
 * Converts an exception to an {@link ErrorObject}: code from {@link ExceptionTools#getCode},
 * message from {@link ExceptionTools#getMessage} and status from {@link #getStatus(Throwable)}.
 * Subclasses for particular exceptions override {@link #getSourceType()} and the parts they know
 * better.
 */
public class CommonErrorObjectFromThrowableConverter implements IConverter<Throwable, ErrorObject> {

	public ErrorObject convert(Throwable e) {
		return new ErrorObject(getCode(e), getMessage(e), getStatus(e));
	}

	protected String getCode(Throwable e) {
		return ExceptionTools.getCode(e);
	}

	protected String getMessage(Throwable e) {
		return ExceptionTools.getMessage(e);
	}

	public Class<? extends Throwable> getSourceType() {
		return Throwable.class;
	}

	/**
	 * The status of the error; 500 unless a subclass knows better.
	 */
	protected int getStatus(Throwable e) {
		return ErrorObject.STATUS_INTERNAL_ERROR;
	}

	public Class<ErrorObject> getTargetType() {
		return ErrorObject.class;
	}

}
