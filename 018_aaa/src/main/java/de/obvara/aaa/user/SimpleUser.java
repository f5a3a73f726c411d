/*
 * Represents a user solely by its identifier, plus a free-form attribute map. Description, tip and
 * label resolve in a chain down to getId, so an override of getLabel or getTip also changes the
 * methods above it.
 */
package de.obvara.aaa.user;

import de.obvara.tools.attribute.AttributeMap;

/**
 * A simple {@link IUser} implementation.
 * 
 * {@link #getIconName()} is initially <code>null</code>. label and description
 * are initialized to the provided identifier.
 */
public class SimpleUser implements IUser {

    private final String id;

    /**
     * Each user has its own map; the attribute methods delegate here and return whatever the map
     * returns.
     */
    private final AttributeMap attributes = new AttributeMap();

    public SimpleUser(String id) {
        super();
        this.id = id;
    }

    @Override
    public Object getAttribute(Object key) {
        return attributes.getAttribute(key);
    }

    public String getDescription() {
        return getTip();
    }

    public String getIconName() {
        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return getId();
    }

    public String getTip() {
        return getLabel();
    }

    @Override
    public Object removeAttribute(Object key) {
        return attributes.removeAttribute(key);
    }

    @Override
    public Object setAttribute(Object key, Object value) {
        return attributes.setAttribute(key, value);
    }
}
