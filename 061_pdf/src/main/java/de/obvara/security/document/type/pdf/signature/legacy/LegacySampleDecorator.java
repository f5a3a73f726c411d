package de.obvara.security.document.type.pdf.signature.legacy;

import de.obvara.pdf.design.shape.Shape;
import de.obvara.pdf.design.shape.sample.Samples;
import de.obvara.security.document.type.pdf.signature.ExtendedDecorator;

/**
 * This is a really simple decorator implementation working with recorded
 * signature samples.
 * 
 */
public class LegacySampleDecorator extends ExtendedDecorator {

	@Override
	protected Shape createGraphics() {
		// The graphics are built from this decorator's args on each call.
		return Samples.create(getArgs());
	}
}
