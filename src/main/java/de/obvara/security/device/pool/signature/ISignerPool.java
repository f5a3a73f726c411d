package de.obvara.security.device.pool.signature;

/**
 * A pool of signature keys that signs with whichever key is free.
 */
public interface ISignerPool {

	public String getId();

	public String getLabel();

	public boolean isStarted();

	public void setId(String id);

	public void start();

	public void stop();
}
