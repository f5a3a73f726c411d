/*
 * Fixes the parent timestamp reviewer to the policy ID "ISISMTT", which every timestamp
 * qualification it produces and every signature entry qualification it checks must carry.
 */
package de.obvara.security.app.validation.isismtt;

public class ISISMTTQualifiedTimestampReviewer extends
		QualifiedTimestampReviewer {
	public ISISMTTQualifiedTimestampReviewer() {
		super();
	}

	/**
	 * @param severity
	 * 
	 */
	public ISISMTTQualifiedTimestampReviewer(int severity) {
		super(severity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.obvara.security.app.validation.isismtt.QualifiedTimestampReviewer
	 * #getValidityPolicy()
	 */
	@Override
	protected String getValidityPolicy() {
		return "ISISMTT";
	}

}
