/*
 * Wraps a native MapiFileDesc struct for one attachment. Name and path strings become NativeString
 * objects that are written into the struct and also kept in a per-descriptor map, so they stay
 * reachable as long as this wrapper.
 */
package de.obvara.mapi;

import de.obvara.mapi.nativec.MapiFileDesc;
import de.obvara.nativec.type.NativeString;
import de.obvara.tools.attribute.AttributeMap;

public class FileDescriptor {

	private static final Object KeyFileName = new Object();

	private static final Object KeyPathName = new Object();

	MapiFileDesc mapiFileDesc;

	private AttributeMap nativeObjects;

	public FileDescriptor() {
		this(new MapiFileDesc());
		// Only the no-argument constructor sets the position to ~0, which is -1 with every bit
		// set; a wrapped struct keeps its own value.
		mapiFileDesc.setPosition(~0);
	}

	public FileDescriptor(MapiFileDesc mapiFileDesc) {
		super();
		this.mapiFileDesc = mapiFileDesc;
		nativeObjects = new AttributeMap();
	}

	public MapiFileDesc getMapiFileDesc() {
		return mapiFileDesc;
	}

	public void setFileName(String fileName) {
		if (fileName == null) {
			nativeObjects.remove(KeyFileName);
			mapiFileDesc.setFileName(null);
		} else {
			NativeString string = new NativeString(fileName);
			nativeObjects.put(KeyFileName, string);
			mapiFileDesc.setFileName(string);
		}
	}

	public void setPathName(String pathName) {
		if (pathName == null) {
			nativeObjects.remove(KeyPathName);
			mapiFileDesc.setPathName(null);
		} else {
			NativeString string = new NativeString(pathName);
			nativeObjects.put(KeyPathName, string);
			mapiFileDesc.setPathName(string);
		}
	}
}
