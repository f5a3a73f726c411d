package com.rentatix.claptz.stage.instrument;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The instruments installed in the host, by id.
 */
public class InstrumentTools {

	static private final Map<String, IInstrument> instruments = new LinkedHashMap<String, IInstrument>();

	/**
	 * The installed instrument with the id, null when it is not installed.
	 */
	static public synchronized IInstrument lookupInstrument(String id) {
		return instruments.get(id);
	}

	/**
	 * Installs the instrument (replacing one with the same id).
	 */
	static public synchronized void registerInstrument(IInstrument instrument) {
		instruments.put(instrument.getId(), instrument);
	}

	static public synchronized void unregisterInstrument(String id) {
		instruments.remove(id);
	}

	private InstrumentTools() {
	}
}
