/*
 * Turns loosely typed argument data into X.509 extension objects. getExtensions reads a named list
 * from an IArgs and passes each entry to createExtension. createExtension either returns an
 * extension object as it is or builds one through the extension factory from the entry's "oid",
 * "der" and optional "critical" values.
 */
package de.obvara.security.extension;

import de.obvara.security.extension.common.CommonX509Extension;
import de.obvara.security.extension.common.X509ExtensionFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

public class ExtensionTools {

	/**
	 * Create and return the appropriate
	 * {@link de.obvara.security.extension.IX509Extension} if required based on
	 * the datastructure <code>object</code>.
	 * 
	 * @param object
	 * @return
	 */
	public static IX509Extension createExtension(Object object) {
		// Objects that already are extensions come back unchanged, so one list may mix ready
		// objects with argument maps.
		if (object instanceof IX509Extension) {
			return (IX509Extension) object;
		} else if (object instanceof IArgs) {
			IArgs args = (IArgs) object;
			String oid = ArgTools.getString(args, "oid", null);
			if (oid == null) {
				throw new IllegalArgumentException("extension: oid missing");
			} else {
				byte[] der = ArgTools.getByteArray(args, "der", null);
				IX509Extension extension = X509ExtensionFactory.get().create(
						oid, der);
				// Criticality is set only when the key is present; otherwise the value from the
				// extension's constructor stays, for example true for key usage.
				if (args.isDefined("critical")) {
					((CommonX509Extension) extension).setCritical(ArgTools
							.getBool(args, "critical", false));
				}
				return extension;
			}
		} else {
			throw new IllegalArgumentException("extension");
		}
	}

	public static List<IX509Extension> getExtensions(IArgs args, String name) {
		List<IX509Extension> result = new ArrayList<IX509Extension>();
		// A missing list falls back to an empty Args and so gives an empty result. The first bad
		// entry throws IllegalArgumentException, and no list is returned.
		IArgs extensions = ArgTools.getArgs(args, name, Args.create());
		for (int i = 0; i < extensions.size(); i++) {
			Object oExtension = extensions.get(i);
			result.add(createExtension(oExtension));
		}
		return result;
	}

	private ExtensionTools() {
		super();
	}
}
