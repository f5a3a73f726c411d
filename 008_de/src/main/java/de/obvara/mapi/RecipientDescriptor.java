/*
 * Wraps a native MapiRecipDesc for one recipient. Name and address go into the struct as
 * NativeStrings that are also kept in a map, so they stay reachable with this wrapper. A null
 * value clears both the map entry and the struct field.
 */
package de.obvara.mapi;

import de.obvara.mapi.nativec.MapiRecipDesc;
import de.obvara.nativec.type.NativeString;
import de.obvara.tools.attribute.AttributeMap;

public class RecipientDescriptor {

	private static final Object KeyAddress = new Object();

	private static final Object KeyName = new Object();

	protected MapiRecipDesc mapiRecipDesc;

	private AttributeMap nativeObjects;

	public RecipientDescriptor() {
		this(new MapiRecipDesc());
	}

	public RecipientDescriptor(MapiRecipDesc mapiRecipDesc) {
		super();
		this.mapiRecipDesc = mapiRecipDesc;
		nativeObjects = new AttributeMap();
	}

	protected MapiRecipDesc getMapiRecipDesc() {
		return mapiRecipDesc;
	}

	public int getRecipientClass() {
		return mapiRecipDesc.getRecipClass();
	}

	public void setAddress(String value) {
		if (value == null) {
			nativeObjects.remove(KeyAddress);
			mapiRecipDesc.setAddress(null);
		} else {
			NativeString address = new NativeString(value);
			nativeObjects.put(KeyAddress, address);
			mapiRecipDesc.setAddress(address);
		}
	}

	public void setName(String value) {
		if (value == null) {
			nativeObjects.remove(KeyName);
			mapiRecipDesc.setName(null);
		} else {
			NativeString name = new NativeString(value);
			nativeObjects.put(KeyName, name);
			mapiRecipDesc.setName(name);
		}
	}

	/**
	 * Expects one of the Mapi recipient classes, such as MAPI_TO (1) or MAPI_BCC (3); the value is
	 * not checked.
	 */
	public void setRecipientClass(int value) {
		mapiRecipDesc.setRecipClass(value);
	}

}
