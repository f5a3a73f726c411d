/*
 * Queries on a validation status: validity, undefined, indeterminate and failed checks, plus
 * sub-indication tests that take either URIs or StatusSubIndication values.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.security.report.etsi.StatusSubIndication;

public interface IValidationStatusModel {
    boolean isValid();

    boolean isUndefined();

	boolean isSubIndication(String... statusSubIndicationUri);

	boolean isSubIndication(StatusSubIndication... sif);

	boolean isIndeterminate();

	boolean isFailed();

	boolean hasSubIndication(String... statusSubIndicationUri);

	boolean hasSubIndication(StatusSubIndication... statusSubIndicationUri);
}
