package de.obvara.cwt.common;

/**
 * A paint (colour, gradient or pattern) to draw or fill with.
 */
public interface IPaint {

}
