package de.obvara.security.validation;

/**
 * A document change that may be of interest to a user agent.
 * 
 */
public interface IDocumentChange {

    /**
     * Values of getType(). They are plain strings, so compare them with equals() and not with ==.
     */
    public final static String TYPE_UNKNOWN = "unknown"; //$NON-NLS-1$

    public final static String TYPE_DEFAULT = "default"; //$NON-NLS-1$

    public final static String TYPE_IGNORABLE = "ignorable"; //$NON-NLS-1$

    /**
     * A descriptive message about the change.
     * 
     * @return A descriptive message about the change.
     */
    public IValidationMessage getDescription();

    /**
     * The severity of the change.
     * 
     * @return The severity of the change.
     */
    public int getSeverity();

    /**
     * The type of the change in a IValidationState defined type system
     * 
     * @return The type of the change.
     */
    public String getType();
}
