package com.rentatix.claptz.stage.extension;

import com.rentatix.claptz.stage.instrument.IInstrument;

/**
 * An extension an instrument contributes to an extension point of the host (e.g. an install
 * target); it is the receiver of the call that installs it.
 */
public interface IExtension {

	public String getId();

	/**
	 * The instrument that contributes the extension.
	 */
	public IInstrument getInstrument();
}
