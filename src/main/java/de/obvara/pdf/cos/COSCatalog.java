/*
 * Wraps the document catalog dictionary, naming its keys and offering accessors for page mode,
 * version, destinations and name trees. createNew builds a dictionary typed /Catalog and makes it
 * indirect before wrapping it. createFromCos returns the wrapper already registered on the
 * dictionary, so one dictionary keeps a single catalog wrapper.
 */
package de.obvara.pdf.cos;

/**
 * The document catalog (/Root of the trailer).
 */
public class COSCatalog extends COSBasedObject {

	static public final COSName CN_Type_Catalog = COSName.constant("Catalog");

	static public final COSName DK_Type = COSName.constant("Type");

	static public final COSName DK_Pages = COSName.constant("Pages");

	static public final COSName DK_AF = COSName.constant("AF");

	static public final COSName DK_Dests = COSName.constant("Dests");

	static public final COSName DK_Names = COSName.constant("Names");

	static public final COSName DK_Version = COSName.constant("Version");

	static public final COSName DK_PageMode = COSName.constant("PageMode");

	static public final COSName DK_OpenAction = COSName.constant("OpenAction");

	static public final COSName DK_AcroForm = COSName.constant("AcroForm");

	static public final COSName DK_Metadata = COSName.constant("Metadata");

	static public final COSName DK_OutputIntents = COSName.constant("OutputIntents");

	static public COSCatalog createNew() {
		COSDictionary dict = COSDictionary.create();
		dict.put(DK_Type, CN_Type_Catalog);
		// The catalog is the /Root target of the trailer, which refers to it by reference, so it
		// must be indirect.
		dict.beIndirect();
		return new COSCatalog(dict);
	}

	static public COSCatalog createFromCos(COSDictionary dict) {
		if (dict == null) {
			return null;
		}
		// The constructor registers itself through setWrapper, so a later lookup finds that
		// wrapper and reuses it instead of creating a second one.
		if (dict.getWrapper(COSCatalog.class) != null) {
			return dict.getWrapper(COSCatalog.class);
		}
		return new COSCatalog(dict);
	}

	protected COSCatalog(COSDictionary dict) {
		super(dict);
	}

	public COSDictionary cosGetDests() {
		// cosGetField has already dereferenced the entry, so an indirect /Dests dictionary is
		// returned directly.
		return cosGetField(DK_Dests).asDictionary();
	}

	public COSDictionary cosGetNames() {
		return cosGetField(DK_Names).asDictionary();
	}

	public void cosSetDests(COSDictionary dests) {
		cosSetField(DK_Dests, dests);
	}

	public void cosSetNames(COSDictionary names) {
		cosSetField(DK_Names, names);
	}

	public String getPageMode() {
		// An absent /PageMode reads as UseNone.
		return getFieldString(DK_PageMode, "UseNone");
	}

	/**
	 * The /Version entry, or null.
	 */
	public String getVersion() {
		return getFieldString(DK_Version, null);
	}

	public void setPageMode(String mode) {
		// The mode is stored as a name; null removes the entry.
		setFieldName(DK_PageMode, mode);
	}

	/**
	 * The version is stored as a name, such as /1.7, and getVersion reads it back because
	 * getFieldString accepts names.
	 */
	public void setVersion(String version) {
		setFieldName(DK_Version, version);
	}
}
