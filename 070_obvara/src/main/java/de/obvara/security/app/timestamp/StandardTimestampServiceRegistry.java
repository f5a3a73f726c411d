/*
 * Keeps timestamp services in a TreeMap keyed by each service's getId(), so getServices,
 * getEntries and getNames all come out in ascending id order. getEntries and getNames hand out
 * copies of the map and its keys, while setEntries replaces the whole contents at once.
 */
package de.obvara.security.app.timestamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StandardTimestampServiceRegistry implements
		ITimestampServiceRegistry {

	private Map<String, ITimestampService> services;

	public StandardTimestampServiceRegistry() {
		super();
		services = new TreeMap<String, ITimestampService>();
	}

	public Map getEntries() {
		return new TreeMap<String, ITimestampService>(services);
	}

	public List getNames() {
		return new ArrayList(getEntries().keySet());
	}

	public ITimestampService[] getServices() {
		return services.values().toArray(
				new ITimestampService[services.size()]);
	}

	public ITimestampService lookupService(String id) {
		// A TreeMap with natural ordering throws NullPointerException on a null key, so a null id
		// is answered with null here.
		if (id == null) {
			return null;
		}
		return services.get(id);
	}

	public void registerService(ITimestampService service) {
		// A service whose id is already present replaces the earlier one.
		services.put(service.getId(), service);
	}

	public void setEntries(Map entries) {
		services.clear();
		services.putAll(entries);
	}

	public void unregisterService(ITimestampService service) {
		// Removes whatever entry has this id, even if it belongs to a different instance.
		services.remove(service.getId());
	}

}
