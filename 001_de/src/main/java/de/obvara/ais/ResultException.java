/*
 * Carries a DSS Result whose major was not the expected one, with a message built from that
 * Result.
 */
package de.obvara.ais;

import de.obvara.tools.string.StringTools;

import oasis.names.tc.dss._1_0.core.schema.Result;

public class ResultException extends AisClientException {

	private static final long serialVersionUID = 1L;

	static private String extractMessage(Result result) {
		// Minor and a non-empty message are each added on a new tab-indented line, e.g. major M
		// and minor m give M, a newline, a tab, then m.
		String message = result.getResultMajor();
		if (result.getResultMinor() != null) {
			message += "\n\t" + result.getResultMinor();
		}
		if (result.getResultMessage() != null && !StringTools.isEmpty(result.getResultMessage().getValue())) {
			message += "\n\t" + result.getResultMessage().getValue();
		}
		return message;
	}

	private Result result;

	public ResultException(Result result) {
		super(extractMessage(result));
		this.result = result;
	}

	public Result getResult() {
		return result;
	}

}
