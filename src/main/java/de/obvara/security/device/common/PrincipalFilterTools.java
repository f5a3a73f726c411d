package de.obvara.security.device.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

/**
 * Creates principal filters from configuration values.
 */
public class PrincipalFilterTools {

	/**
	 * The arg holding a filter when filters are created from args.
	 */
	public static final String ARG_PRINCIPAL_FILTER = "principalFilter";

	/**
	 * Create a filter from <code>object</code>:
	 * <ul>
	 * <li>null or an empty string: null (no filtering)</li>
	 * <li>an {@link IPrincipalFilter}: itself</li>
	 * <li>a string: a script expression over "principal"</li>
	 * <li>an {@link IPrincipal}: accepts that principal</li>
	 * <li>an {@link IX509Certificate}: accepts principals with that certificate</li>
	 * <li>{@link IArgs}: the filter made from their "principalFilter" value</li>
	 * </ul>
	 * Anything else fails.
	 */
	public static IPrincipalFilter createFilter(Object object)
			throws ObjectCreationException {
		if (object == null) {
			return null;
		}
		if (object instanceof IPrincipalFilter) {
			return (IPrincipalFilter) object;
		}
		if (object instanceof String) {
			if (StringTools.isEmpty((String) object)) {
				return null;
			}
			return PrincipalJSQuery.create((String) object);
		}
		if (object instanceof IPrincipal) {
			return new PrincipalEqualityPrincipalFilter((IPrincipal) object);
		}
		if (object instanceof IX509Certificate) {
			return new CertificateIdentityPrincipalFilter(
					(IX509Certificate) object);
		}
		if (object instanceof IArgs) {
			return createFilter(((IArgs) object).get(ARG_PRINCIPAL_FILTER));
		}
		throw new ObjectCreationException("can't create IPrincipalFilter from "
				+ object);
	}

	private PrincipalFilterTools() {
	}
}
