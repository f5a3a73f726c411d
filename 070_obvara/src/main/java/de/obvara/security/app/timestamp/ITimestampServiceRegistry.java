/*
 * Describes a store of timestamp services that can be listed, looked up by an id string, added and
 * removed.
 */
package de.obvara.security.app.timestamp;

public interface ITimestampServiceRegistry {

	public ITimestampService[] getServices();

	public ITimestampService lookupService(String id);

	public void registerService(ITimestampService service);

	public void unregisterService(ITimestampService service);

}
