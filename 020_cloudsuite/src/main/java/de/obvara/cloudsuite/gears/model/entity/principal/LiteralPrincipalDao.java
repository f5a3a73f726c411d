/*
 * Builds a principal from a literal key rather than from stored data. After the optional key
 * conversion, a principal passes through unchanged and a string becomes a principal with that
 * name. A map or args value becomes a named principal with claims.
 */
package de.obvara.cloudsuite.gears.model.entity.principal;

import de.obvara.cloudsuite.gears.model.persistence.common.CommonEntityDao;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.util.Map;

public class LiteralPrincipalDao extends CommonEntityDao<IPrincipal>
		implements IPrincipalDao {

	@Override
	public IPrincipal lookupItem(Object key) throws IOException {
		if (key == null) {
			return null;
		}
		// Conversion runs only when a key converter is set.
		Object convertedKey = (getKeyConverter() == null) ? key : getKeyConverter()
				.convert(key);
		if (convertedKey instanceof IPrincipal) {
			return (IPrincipal) convertedKey;
		} else if (convertedKey instanceof String) {
			GenericPrincipal result = new GenericPrincipal();
			result.setName((String) convertedKey);
			return result;
		} else if (convertedKey instanceof Map) {
			// A map is turned into args so that it falls into the args branch below.
			convertedKey = ArgTools.toArgs(convertedKey);
		}
		if (convertedKey instanceof IArgs) {
			IArgs args = (IArgs) convertedKey;
			// Empty args give no principal, while non-empty args need a non-empty 'name'. For
			// example, {name: 'batch', claims: {dept: 'x'}} yields principal 'batch' with a claim
			// 'dept' converted by ClaimValueConverter.
			if (args.size() == 0) {
				return null;
			}
			GenericPrincipal result = new GenericPrincipal();
			result.setName(ArgTools.getString(args, "name", null));
			if (StringTools.isEmpty(result.getName())) {
				throw new IllegalArgumentException("'name' required");
			}
			IArgs claims = ArgTools.getArgs(args, "claims", null);
			if (claims != null) {
				for (IArgs.IBinding entry : claims) {
					result.setClaim(entry.getName(),
							ClaimValueConverter.convertObject(entry.getValue()));
				}
			}
			return result;
		}
		// Any other key type, such as an Integer key with no converter, is rejected.
		throw new IllegalArgumentException("'" + key + "' not supported for "
				+ getClass());
	}
}
