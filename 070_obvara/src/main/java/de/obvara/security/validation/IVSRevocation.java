/*
 * Revocation validation state that exposes its request states, typed by the caller.
 */
package de.obvara.security.validation;

import java.util.List;

public interface IVSRevocation extends IValidationState {

    public <R extends IVSRevocationRequest> List<R> getRequestStates();

}
