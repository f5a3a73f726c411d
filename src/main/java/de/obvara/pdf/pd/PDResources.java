package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSDocumentElement;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNull;
import de.obvara.pdf.cos.COSObject;

/**
 * A resource dictionary: named resources by category (/Font, /XObject, /ColorSpace, ...).
 */
public class PDResources extends PDObject {

	static public final COSName CN_RT_ColorSpace = COSName.constant("ColorSpace");

	static public final COSName CN_RT_ExtGState = COSName.constant("ExtGState");

	static public final COSName CN_RT_Font = COSName.constant("Font");

	static public final COSName CN_RT_Pattern = COSName.constant("Pattern");

	static public final COSName CN_RT_Properties = COSName.constant("Properties");

	static public final COSName CN_RT_Shading = COSName.constant("Shading");

	static public final COSName CN_RT_XObject = COSName.constant("XObject");

	static public final MetaClass<PDResources> META = new MetaClass<>(PDResources.class, PDResources::new);

	protected PDResources(COSObject object) {
		super(object);
	}

	/**
	 * Add resource under a new name made of prefix and a number; returns the name.
	 */
	public COSName cosAddResource(COSName type, String prefix, COSDocumentElement resource) {
		COSDictionary resources = cosGetResourcesCreate(type);
		int i = 1;
		COSName name;
		do {
			name = COSName.create(prefix + i++);
		} while (resources.containsKey(name));
		resources.put(name, resource);
		return name;
	}

	/**
	 * The resource name of type, {@link COSNull#NULL} if absent.
	 */
	public COSObject cosGetResource(COSName type, COSName name) {
		COSDictionary resources = cosGetResources(type);
		return resources == null ? COSNull.NULL : resources.get(name);
	}

	/**
	 * The dictionary of the resources of type, or null.
	 */
	public COSDictionary cosGetResources(COSName type) {
		return cosGetField(type).asDictionary();
	}

	protected COSDictionary cosGetResourcesCreate(COSName type) {
		COSDictionary resources = cosGetResources(type);
		if (resources == null) {
			resources = COSDictionary.create();
			cosSetField(type, resources);
		}
		return resources;
	}

	public void cosSetResource(COSName type, COSName name, COSDocumentElement resource) {
		cosGetResourcesCreate(type).put(name, resource);
	}
}
