/*
 * Holds boolean permissions keyed by name, where setting a name again replaces the earlier entry.
 * It converts them to and from "permission" elements with name and value attributes, in both a
 * dom4j and an infoset form. isPermitted returns the caller's fallback for unknown names.
 */
package de.obvara.security.crl.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.obvara.tools.infoset.IElement;

import org.dom4j.Element;

public class Permissions {
	static private final String ELEM_PERMISSION = "permission"; //$NON-NLS-1$

	static private final String ATTR_PERMISSION_NAME = "name"; //$NON-NLS-1$

	static private final String ATTR_PERMISSION_VALUE = "value"; //$NON-NLS-1$

	static public Permissions parse(Element docElement) {
		Permissions result = new Permissions();
		List children = docElement.selectNodes(ELEM_PERMISSION);
		if (children != null) {
			for (Iterator i = children.iterator(); i.hasNext();) {
				Element elem = (Element) i.next();
				// Each permission element needs both attributes. Values go through
				// Boolean.parseBoolean, so only "true" in any letter case gives true; "yes" reads
				// as false.
				String name = elem.selectSingleNode("@" + ATTR_PERMISSION_NAME).getStringValue(); //$NON-NLS-1$
				String value = elem.selectSingleNode("@" + ATTR_PERMISSION_VALUE).getStringValue(); //$NON-NLS-1$
				Permission permission = new Permission(name, Boolean.parseBoolean(value));
				result.setPermission(permission);
			}
		}
		return result;
	}

	private Map permissions;

	public Permissions() {
		permissions = new HashMap();
	}

	public Map getPermissions() {
		// The map is copied, so callers cannot add entries through it, but the Permission objects
		// themselves are shared.
		return new HashMap(permissions);
	}

	public void setPermission(Permission permission) {
		permissions.put(permission.getName(), permission);
	}

	public Permission getPermission(String name) {
		return (Permission) permissions.get(name);
	}

	/**
	 * Serializes the container permissions as XML
	 * 
	 * @param docElement
	 */
	public void serialize(Element docElement) {
		// Elements come out in HashMap iteration order, not in the order the permissions were set.
		for (Iterator i = permissions.values().iterator(); i.hasNext();) {
			Permission permission = (Permission) i.next();
			Element elem = docElement.addElement(ELEM_PERMISSION);
			elem.addAttribute(ATTR_PERMISSION_NAME, permission.getName());
			elem.addAttribute(ATTR_PERMISSION_VALUE, String.valueOf(permission.getValue()));
		}
	}

	public int size() {
		return permissions.size();
	}

	public boolean isPermitted(String permissionName, boolean fallback) {
		Permission permission = getPermission(permissionName);
		if (permission == null) {
			return fallback;
		} else {
			return permission.getValue();
		}
	}

	/**
	 * The permissions of a container configuration element (infoset form).
	 */
	static public Permissions parse(IElement docElement) {
		Permissions result = new Permissions();
		for (Iterator<IElement> i = docElement.elementIterator(ELEM_PERMISSION); i.hasNext();) {
			IElement elem = i.next();
			// Missing attributes read as null, and a null value parses to false.
			result.setPermission(new Permission(elem.attributeValue(ATTR_PERMISSION_NAME, null),
					Boolean.parseBoolean(elem.attributeValue(ATTR_PERMISSION_VALUE, null))));
		}
		return result;
	}

	public void serialize(IElement docElement) {
		for (Iterator i = permissions.values().iterator(); i.hasNext();) {
			Permission permission = (Permission) i.next();
			IElement elem = docElement.newElement(ELEM_PERMISSION);
			elem.setAttributeValue(ATTR_PERMISSION_NAME, permission.getName());
			elem.setAttributeValue(ATTR_PERMISSION_VALUE, String.valueOf(permission.getValue()));
		}
	}
}
