package de.obvara.conversation.service.component.api;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

import java.util.Map;

/**
 * The outcome a client acknowledges a reply stage with: "ok", "cancel" or "fail". It comes as
 * the plain string or as a map with the entry "outcome".
 */
public class Outcome {

	public static final String ARG_OUTCOME = "outcome";

	public static final String OK = "ok";
	public static final String CANCEL = "cancel";
	public static final String FAIL = "fail";

	/**
	 * The outcome in <code>value</code>; <code>null</code> if there is none (null, empty, or a
	 * map without "outcome").
	 */
	public static Outcome create(Object value) {
		if (value instanceof Outcome) {
			return (Outcome) value;
		}
		if (value instanceof Map) {
			value = ArgTools.toArgs(value);
		}
		if (value instanceof IArgs) {
			value = ArgTools.getObject((IArgs) value, ARG_OUTCOME, null);
		}
		if (value == null) {
			return null;
		}
		String code = String.valueOf(value).trim();
		if (code.isEmpty()) {
			return null;
		}
		return new Outcome(code);
	}

	private final String code;

	public Outcome(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public boolean isCancel() {
		return CANCEL.equalsIgnoreCase(code);
	}

	public boolean isFail() {
		return FAIL.equalsIgnoreCase(code);
	}

	public boolean isOk() {
		return OK.equalsIgnoreCase(code);
	}

	@Override
	public String toString() {
		return code;
	}

}
