/*
 * Applies the common QC review unchanged and labels its state with the validity policy id
 * "ISISMTT".
 */
package de.obvara.security.app.validation.isismtt;

/**
 * Verify certificate according to rfc3739
 * 
 * 
 */

public class EuQCReviewer extends CommonQCReviewer {

	public EuQCReviewer() {
		super();
	}

	public EuQCReviewer(int severity) {
		super(severity);
	}

	@Override
	protected String getValidityPolicy() {
		return "ISISMTT";
	}

}
