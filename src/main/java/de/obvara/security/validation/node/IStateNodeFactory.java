/*
 * Builds the node for a validation state, with its default name or the given one; StateNodeTools
 * picks the factory by state type.
 */
package de.obvara.security.validation.node;

import de.obvara.security.validation.IValidationState;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Creates the node of a validation state.
 */
public interface IStateNodeFactory {

	public IStateNode createNode(IValidationState state) throws ObjectCreationException;

	public IStateNode createNode(IValidationState state, String name) throws ObjectCreationException;

}
