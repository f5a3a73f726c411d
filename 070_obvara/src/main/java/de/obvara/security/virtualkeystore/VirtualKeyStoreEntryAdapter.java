/*
 * Turns an entry element into an object of the class named by its "type" attribute, rewriting
 * names starting with de.obvara.tools.security. to de.obvara.security. before the class is
 * created. marshal returns null, so entries are only read, never written, by this adapter.
 */
package de.obvara.security.virtualkeystore;

import de.obvara.tools.dom.ElementTools;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.w3c.dom.Element;

public class VirtualKeyStoreEntryAdapter extends
		XmlAdapter<Object, IVirtualKeyStoreEntry> {

	@Override
	public Object marshal(IVirtualKeyStoreEntry e) throws Exception {
		return null;
	}

	@Override
	public IVirtualKeyStoreEntry unmarshal(Object node) throws Exception {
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
		Unmarshaller unmarshaller = VirtualKeyStoreTools.getUnmarshaller(clazz);
		// Events whose message contains "unexpected element" are ignored so unmarshalling
		// continues; any other validation event aborts it.
		unmarshaller.setEventHandler(new ValidationEventHandler() {

			public boolean handleEvent(ValidationEvent event) {
				if (event.getMessage().indexOf("unexpected element") >= 0) {
					return true;
				}
				return false;
			}

		});
		Object res = unmarshaller.unmarshal(e, clazz);
		// Unmarshalling with an explicit class may yield a JAXBElement wrapper, so its value is
		// unwrapped before the cast.
		if (res instanceof JAXBElement) {
			return (IVirtualKeyStoreEntry) ((JAXBElement) res).getValue();
		}
		return (IVirtualKeyStoreEntry) res;
	}
}
