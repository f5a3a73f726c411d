package de.obvara.security.virtualkeystore;

import de.obvara.tools.dom.ElementTools;

import java.io.IOException;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.w3c.dom.Element;

/**
 * A XmlAdapter which handles polymorphic objects. This is achieved by unmarshalling the required
 * object into the configured class (derived from the class attribute !).
 */
public class VirtualKeyStoreElementAdapter extends XmlAdapter<Object, Object> {

	@Override
	public Element marshal(Object o) throws Exception {
		return null;
	}

	/**
	 * The "type" attribute names the class to create. Names in the old package are mapped, so
	 * de.obvara.tools.security.X becomes de.obvara.security.X, and the result goes into
	 * "class" for ElementTools.
	 */
	@Override
	public Object unmarshal(Object node) throws Exception {
		Element e = (Element) node;
		// manually handle some old legacy namespace changes from
		// tools.security to obvara.security
		final String type = e.getAttribute("type");
		if (type.startsWith("de.obvara.tools.security.")) {
			e.setAttribute("class", type.replace("de.obvara.tools.security.",
					"de.obvara.security."));
		} else {
			e.setAttribute("class", type);
		}
		Class clazz = ElementTools.createClass(e, "class",
				Object.class, null);
		try {
			Unmarshaller unmarshaller = VirtualKeyStoreTools.getUnmarshaller(clazz);
			// Events about unexpected elements are ignored so unknown children do not abort
			// parsing. Any other validation event stops unmarshalling.
			unmarshaller.setEventHandler(new ValidationEventHandler() {

				public boolean handleEvent(ValidationEvent event) {
					if (event.getMessage().indexOf("unexpected element") >= 0) {
						return true;
					}
					return false;
				}

			});
			Object res = unmarshaller.unmarshal(e, clazz);
			if (res instanceof JAXBElement) {
				return (Object) ((JAXBElement) res).getValue();
			}
			return res;
		} catch (Exception e1) {
			// Every failure reaches the caller as an IOException.
			throw new IOException(e1);
		}
	}
}
