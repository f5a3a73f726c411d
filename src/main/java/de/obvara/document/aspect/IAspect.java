package de.obvara.document.aspect;

/**
 * One piece of information of an {@link IAspectType} about a document.
 */
public interface IAspect {

	public IAspectType getType();

}
