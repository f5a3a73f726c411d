package de.obvara.pdf.pd;

/**
 * An object with a resource dictionary (page, form XObject, pattern, Type3 font).
 */
public interface IResourcesProvider {

	public PDResources getResources();

	public void setResources(PDResources resources);
}
