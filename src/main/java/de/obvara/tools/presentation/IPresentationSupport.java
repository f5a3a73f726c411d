package de.obvara.tools.presentation;

/**
 * An object that knows how to show itself to a user: a label, a longer description, a tool tip
 * and the name of an icon. Each may be null.
 */
public interface IPresentationSupport {

	/**
	 * The attribute name a change of the label is announced under.
	 */
	public static final String ATTR_LABEL = "label";

	public String getDescription();

	public String getIconName();

	public String getLabel();

	public String getTip();
}
