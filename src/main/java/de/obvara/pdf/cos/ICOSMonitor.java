package de.obvara.pdf.cos;

/**
 * Told before a COS object of a document changes (for example to record its state for undo).
 */
public interface ICOSMonitor {

	/**
	 * @param change
	 *            The {@link COSObject} about to change.
	 */
	public void willChange(Object change);
}
