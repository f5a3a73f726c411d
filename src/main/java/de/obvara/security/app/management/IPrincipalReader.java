package de.obvara.security.app.management;

/**
 * The principal reader as the management applications name it; see
 * {@link de.obvara.security.app.principal.IPrincipalReader}.
 */
public interface IPrincipalReader extends
		de.obvara.security.app.principal.IPrincipalReader {
}
