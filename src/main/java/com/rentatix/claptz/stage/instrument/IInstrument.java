package com.rentatix.claptz.stage.instrument;

/**
 * An instrument of the claptz host: an installed product (a plug-in with its own id and version)
 * whose licence the host checks.
 */
public interface IInstrument {

	public String getId();

	public String getVersion();
}
