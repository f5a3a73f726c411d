package de.obvara.pdf.content;

import de.obvara.pdf.pd.IResourcesProvider;

/**
 * An object with a content stream and the resources it uses (page, form XObject, tiling
 * pattern).
 */
public interface IContentStreamProvider extends IResourcesProvider {

	public CSContent getContentStream();
}
