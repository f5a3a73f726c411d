package de.obvara.cloudsuite.gears.core.service.nls.impl;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jaxrs.ServiceImplementor;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageBundleFactory;
import de.obvara.tools.nls.NlsContext;
import de.obvara.tools.reflect.ClassLoaderTools;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.Locale;

import org.springframework.stereotype.Component;

/**
 * NLS Service.
 * <p>
 * Messages for the dedicated locales are returned.
 * </p>
 */
@Path("/v1/nls")
@Component
@ServiceImplementor
public class SvcNLS {

	/**
	 * Fetch all NLS messages for the locale and the base name.
	 * 
	 * @param language  The language tag of the locale
	 * @param baseNames The base names of the NLS as query, each a message bundle
	 *                  (&lt;package&gt;.messages)
	 * @return the NLS messages for the locale
	 */
	@GET
	@Path("/messages/{language}")
	@Produces({ MediaType.APPLICATION_JSON })
	public IArgs getNLS(@PathParam("language") String language, @QueryParam("baseName") String[] baseNames) {
		// Expects a BCP 47 tag such as "de-DE".
		Locale locale = Locale.forLanguageTag(language);
		// Every push is paired with the popLocale in finally, so the locale never outlives this
		// request, even when a bundle lookup throws.
		NlsContext.get().pushLocale(locale);
		try {
			IArgs messages = Args.create();
			// All base names are merged into one result in query order.
			for (String name : baseNames) {
				// Only message bundles (<package>.messages, also from the i18n directory) are served,
				// no other properties on the class path.
				if (!name.equals("messages") && !name.endsWith(".messages")) {
					throw new IllegalArgumentException("not a message bundle: " + name);
				}
				ClassLoader classLoader = ClassLoaderTools.defaultClassLoader();
				IMessageBundle bundle = MessageBundleFactory.get().getMessageBundle(name, classLoader);
				for (String code : bundle.getCodes()) {
					ArgTools.putPath(messages, code, bundle.getString(code));
				}
			}
			return messages;
		} finally {
			NlsContext.get().popLocale();
		}
	}

}
