package de.obvara.tools.expression;

import de.obvara.tools.date.TimeEnvironment;
import de.obvara.tools.functor.IArgs;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * Resolves expressions of the "time" namespace from the current time of the
 * {@link TimeEnvironment}: "now" (ISO-8601 instant, UTC), "millis" (milliseconds since the
 * epoch), and in the local time zone "date" (2024-05-31), "time" (13:45:10) and "year".
 */
public class TimeResolver implements IStringEvaluator {

	public TimeResolver() {
		super();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		Instant now = TimeEnvironment.get().now();
		LocalDateTime local = LocalDateTime.ofInstant(now, ZoneId.systemDefault());
		String name = expression == null ? "" : expression.trim(); //$NON-NLS-1$
		switch (name) {
		case "now": //$NON-NLS-1$
			return now.truncatedTo(ChronoUnit.SECONDS).toString();
		case "millis": //$NON-NLS-1$
			return now.toEpochMilli();
		case "date": //$NON-NLS-1$
			return DateTimeFormatter.ISO_LOCAL_DATE.format(local);
		case "time": //$NON-NLS-1$
			return DateTimeFormatter.ofPattern("HH:mm:ss").format(local); //$NON-NLS-1$
		case "year": //$NON-NLS-1$
			return local.getYear();
		default:
			throw new EvaluationException("unknown time value '" + name + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
