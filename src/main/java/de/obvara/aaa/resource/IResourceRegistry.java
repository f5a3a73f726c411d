package de.obvara.aaa.resource;

/**
 * The registry of the resources known to the authorization (found with
 * {@link ResourceRegistry#get()}).
 */
public interface IResourceRegistry {

}
