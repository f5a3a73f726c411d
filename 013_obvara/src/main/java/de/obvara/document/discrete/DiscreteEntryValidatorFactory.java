/*
 * Holds the argument keys used to configure discrete entry validators.
 */
package de.obvara.document.discrete;

public abstract class DiscreteEntryValidatorFactory {

	public static final String ARG_CONSIDER_TRANSFORMATIONS = "considerTransformations";
	public static final String ARG_DEFAULT_PERMISSIONS = "defaultPermissions";

}
