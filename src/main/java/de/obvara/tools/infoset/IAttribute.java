package de.obvara.tools.infoset;

/**
 * A named attribute of an {@link IElement}.
 * <p>
 * The value is a string for parsed documents; elements adapting other structures (for example
 * {@link ArgsElementAdapter}) may hold any object.
 */
public interface IAttribute {

	public String getName();

	public Object getValue();
}
