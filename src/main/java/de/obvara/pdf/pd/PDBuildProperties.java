/*
 * Wraps the signature build properties dictionary, which holds up to three build data entries
 * under /Filter, /PubSec and /App. Each getter wraps the stored entry through PDBuildData.META,
 * and each setter stores the COS object of the PDBuildData it is given.
 */
package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * The signature build properties (/Prop_Build): which software made the signature.
 */
public class PDBuildProperties extends PDObject {

	static public final COSName DK_Filter = COSName.constant("Filter");

	static public final COSName DK_PubSec = COSName.constant("PubSec");

	static public final COSName DK_App = COSName.constant("App");

	static public final MetaClass<PDBuildProperties> META = new MetaClass<>(PDBuildProperties.class,
			PDBuildProperties::new);

	protected PDBuildProperties(COSObject object) {
		super(object);
	}

	public PDBuildData getApp() {
		return PDBuildData.META.createFromCos(cosGetField(DK_App));
	}

	/**
	 * The build data of the signature handler (/Filter), or null.
	 */
	public PDBuildData getFilter() {
		return PDBuildData.META.createFromCos(cosGetField(DK_Filter));
	}

	public PDBuildData getPubSec() {
		return PDBuildData.META.createFromCos(cosGetField(DK_PubSec));
	}

	public void setApp(PDBuildData data) {
		// For each of the three setters, a null data is handed to cosSetField as null; otherwise
		// the COS object of the data is stored under the key.
		cosSetField(DK_App, data == null ? null : data.cosGetObject());
	}

	public void setFilter(PDBuildData data) {
		cosSetField(DK_Filter, data == null ? null : data.cosGetObject());
	}

	public void setPubSec(PDBuildData data) {
		cosSetField(DK_PubSec, data == null ? null : data.cosGetObject());
	}
}
