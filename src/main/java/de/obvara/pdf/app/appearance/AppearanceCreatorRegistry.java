package de.obvara.pdf.app.appearance;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDWidgetAnnotation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The default appearance creators by annotation subtype. Widgets get a creator that draws an
 * empty box of the annotation's size unless another one is registered.
 */
public class AppearanceCreatorRegistry {

	static private final AppearanceCreatorRegistry ACTIVE = new AppearanceCreatorRegistry();

	static public AppearanceCreatorRegistry get() {
		return ACTIVE;
	}

	private final Map<COSName, IAppearanceCreator> creators = new ConcurrentHashMap<>();

	protected AppearanceCreatorRegistry() {
		creators.put(PDWidgetAnnotation.CN_Subtype_Widget, new EmptyAppearanceCreator());
	}

	/**
	 * The creator for annotations of subtype, or null.
	 */
	public IAppearanceCreator lookupAppearanceCreator(COSName subtype) {
		return subtype == null ? null : creators.get(subtype);
	}

	public void registerAppearanceCreator(COSName subtype, IAppearanceCreator creator) {
		creators.put(subtype, creator);
	}
}
