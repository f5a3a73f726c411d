package de.obvara.claptz.container;

import java.io.IOException;
import java.util.List;

/**
 * Finds instruments for a {@link ClaptzContainer}.
 */
public interface IInstrumentProvider {

	public List<Instrument> findInstruments() throws IOException;

}
