package de.obvara.security.document.type.pdf.common;

/**
 * This is a deprecated delegate, do not use!
 * 
 * Please change all references to the class
 * 
 * {@link de.obvara.tools.locator.PlainTransientLocatorFactory}
 * 
 */
@Deprecated
public class PlainTransientLocatorFactory extends
		de.obvara.tools.locator.PlainTransientLocatorFactory {
}
