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

	/**
	 * Add (or replace) the colour space resource name; null removes it.
	 */
	public void addColorSpaceResource(COSName name, PDColorSpace colorSpace) {
		if (colorSpace == null) {
			COSDictionary colorSpaces = cosGetResources(CN_RT_ColorSpace);
			if (colorSpaces != null) {
				colorSpaces.remove(name);
			}
			return;
		}
		cosSetResource(CN_RT_ColorSpace, name, colorSpace.cosGetObject());
	}

	/**
	 * The colour space resource name, or null.
	 */
	public PDColorSpace getColorSpaceResource(COSName name) {
		return PDColorSpace.META.createFromCos(cosGetResource(CN_RT_ColorSpace, name));
	}

	/**
	 * The graphics state parameter resource name, or null.
	 */
	public PDExtGState getExtGStateResource(COSName name) {
		return PDExtGState.META.createFromCos(cosGetResource(CN_RT_ExtGState, name));
	}

	/**
	 * The font resource name, or null.
	 */
	public de.obvara.pdf.font.PDFont getFontResource(COSName name) {
		return de.obvara.pdf.font.PDFont.META.createFromCos(cosGetResource(CN_RT_Font, name));
	}

	/**
	 * The pattern resource name, or null.
	 */
	public PDPattern getPatternResource(COSName name) {
		return PDPattern.META.createFromCos(cosGetResource(CN_RT_Pattern, name));
	}

	/**
	 * The shading resource name, or null.
	 */
	public PDShading getShadingResource(COSName name) {
		return PDShading.META.createFromCos(cosGetResource(CN_RT_Shading, name));
	}

	/**
	 * The external object resource name, or null.
	 */
	public PDXObject getXObjectResource(COSName name) {
		return PDXObject.META.createFromCos(cosGetResource(CN_RT_XObject, name));
	}

	public void cosSetResource(COSName type, COSName name, COSDocumentElement resource) {
		cosGetResourcesCreate(type).put(name, resource);
	}
}
