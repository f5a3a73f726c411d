package de.obvara.security.app.common;

/**
 * Receives the progress of a remote operation: a state (started, ok, failed) within a state group
 * (authenticate, sign) for a named step. Signers pass their own publish method.
 */
@FunctionalInterface
public interface ObservationPublisher {

	String START = "start";

	String OK = "ok";

	String FAIL = "fail";

	String STATEGROUP_AUTHENTICATE = "authenticate";

	String STATEGROUP_SIGN = "sign";

	/**
	 * Publish that step <code>name</code> of <code>stateGroup</code> reached
	 * <code>state</code>.
	 */
	void publish(String state, String stateGroup, String name);
}
