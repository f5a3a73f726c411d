/*
 * Apache XML Security resource resolver that serves signature references from the classpath. The
 * URI to resolve is prefixed with a slash and looked up as a resource relative to this class, so a
 * URI such as schemas/a.xsd is read from /schemas/a.xsd.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.tools.locator.ClassResourceLocator;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverContext;
import org.apache.xml.security.utils.resolver.ResourceResolverException;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;

/**
 * An Apache XML resource resolver that loads URIs from the classpath.
 *
 */
public class ResolverClasspath extends ResourceResolverSpi {

	/**
	 * Claims a URI only when that resource exists, which leaves every other URI to the remaining
	 * resolvers.
	 */
	@Override
	public boolean engineCanResolveURI(ResourceResolverContext context) {
		ClassResourceLocator locator = new ClassResourceLocator(
				getClass(), "/" + context.uriToResolve);
		return locator.exists();
	}

	@Override
	public XMLSignatureInput engineResolveURI(ResourceResolverContext context)
			throws ResourceResolverException {
		// Any failure while opening or wrapping the stream is reported as a
		// ResourceResolverException that carries the URI and the base URI.
		try {
			ClassResourceLocator locator = new ClassResourceLocator(
					getClass(), "/" + context.uriToResolve);
			XMLSignatureInput result = new XMLSignatureInput(
					locator.getInputStream());
			// Copies the context's secure-validation flag onto the input so that later processing
			// keeps the caller's setting.
			result.setSecureValidation(context.secureValidation);
			result.setSourceURI(context.uriToResolve);
			return result;
		} catch (Exception e) {
			throw new ResourceResolverException(e, context.uriToResolve,
					context.baseUri, "generic.EmptyMessage");
		}
	}
}
