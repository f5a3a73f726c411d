package de.obvara.security.device;

import de.obvara.tools.notice.INoticesSupport;

/**
 * A credential belonging to an {@link IDevice}.
 * 
 */
public interface ICredential extends INoticesSupport {

	IDevice getDevice();

	/**
	 * The id that IDevice.lookupCredential takes to find this credential again.
	 */
	String getId();
	
	String getName();
	
	/**
     * @return Returns the label.
     */
    String getLabel();

	/**
	 * The credential that is needed to reset the credential secret.
	 * 
	 * @return The resetting credential or null.
	 */
	ICredential getResettingCredential();

	/**
	 * The remaining retries until the credential gets invalid.
	 * 
	 * @return The number of remaining retries.
	 */
	int getRetries();

	/**
	 * True if the credential secret can be changed.
	 * 
	 * @return True if the credential can be changed.
	 */
	boolean isChangeable();
	
	boolean isInitializable();
	
	boolean isResettable();
	
	boolean isVerifiable();
}
