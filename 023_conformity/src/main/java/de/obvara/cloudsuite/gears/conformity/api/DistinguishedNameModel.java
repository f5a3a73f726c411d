/*
 * Wraps an X.500 principal in a simple-name view and answers lookups of attribute values by
 * attribute name or OID. count, getFirst and getLast all go through get, so they use the same
 * values in the same order.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.security.certificate.info.X500SimpleName;

import java.util.List;

import javax.security.auth.x500.X500Principal;

public class DistinguishedNameModel {

    private X500SimpleName name;

    public DistinguishedNameModel(X500Principal principal) {
        this.name = new X500SimpleName(principal);
    }

    public int count(String nameOrOid) {
        return get(nameOrOid).size();
    }

    public List<String> get(String nameOrOid) {
        return name.getAll(nameOrOid);
    }

    /**
     * Returns null instead of throwing when the attribute is absent; getLast does the same.
     */
    public String getFirst(String nameOrOid) {
        List<String> list = get(nameOrOid);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public String getLast(String nameOrOid) {
        List<String> list = get(nameOrOid);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(list.size() - 1);
    }
}
