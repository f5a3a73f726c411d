package de.obvara.pdf.layout.parser;

import java.util.List;

/**
 * Told by a parser when its pad overflows and when parsing ends. It may provide a new pad (via
 * setPad on the parser) to take the overflow.
 */
public interface IPDLCreationHandler {

	/**
	 * Parsing has ended and the pads are closed.
	 */
	public void handleEnd(PDLAbstractDocumentParser parser) throws PDLParseException;

	/**
	 * The active pad (already closed) overflowed with these components. Return true after setting
	 * a new pad on the parser, which then gets the overflow; false stops parsing.
	 */
	public boolean handleOverflow(PDLAbstractDocumentParser parser, List overflow) throws PDLParseException;

}
