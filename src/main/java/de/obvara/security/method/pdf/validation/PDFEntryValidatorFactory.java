package de.obvara.security.method.pdf.validation;

/**
 * Base of the validator factories of PDF signature and timestamp entries: the argument names they
 * share.
 */
public abstract class PDFEntryValidatorFactory {

	/** Whether the transformations (MDP) of the signature are checked. */
	public static final String ARG_CONSIDER_TRANSFORMATIONS = "considerTransformations"; //$NON-NLS-1$

	/** The MDP permissions assumed when the document defines none. */
	public static final String ARG_DEFAULT_PERMISSIONS = "defaultPermissions"; //$NON-NLS-1$
}
