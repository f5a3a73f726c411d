/*
 * Turns the array of partial hash trees from an archive time stamp into a singly linked chain of
 * nodes, each holding the digests of one array element. create walks the array once, linking each
 * new node as the parent of the previous one and filling it with digests tagged with the given
 * algorithm name. Nodes are built only through create and the protected mutators.
 */
package de.obvara.security.method.ers.basic;

import de.obvara.asn1.ers.PartialHashtree;
import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IPartialHashTree} is a special view on a chain of partial hash
 * trees.
 * <p>
 *
 */
public class PartialHashTree implements IPartialHashTree {

    /**
     * Example: for trees A, B and C the result is node A, whose parent is B, whose parent is C; C
     * has no parent. An empty array returns null.
     */
    public static IPartialHashTree create(String algorithmName, PartialHashtree[] partialHashtrees) {
        PartialHashTree result = null;
        PartialHashTree current = null;
        for (PartialHashtree currentTree : partialHashtrees) {
            if (current == null) {
                current = new PartialHashTree();
                result = current;
            } else {
                PartialHashTree newTree = new PartialHashTree();
                current.setParent(newTree);
                current = newTree;
            }

            byte[][] hashValues = currentTree.getHashValues();
            for (byte[] hashValue : hashValues) {
                // Every hash value of the element becomes one digest, in array order, all under
                // the same algorithm name.
                IDigest digest = DigestTools.createDigest(algorithmName, hashValue);
                current.addDigest(digest);
            }
        }
        return result;
    }

    private List<IDigest> digests = new ArrayList<>();

    private IPartialHashTree parent;

    protected PartialHashTree() {
        super();
    }

    protected void addDigest(IDigest digest) {
        digests.add(digest);
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.obvara.security.method.ers.IPartialHashTree#getDigests()
     */
    @Override
    public List<IDigest> getDigests() {
        return digests;
    }

    /**
     * @return The parent chain element
     */
    @Override
    public IPartialHashTree getParent() {
        return parent;
    }

    protected void setParent(IPartialHashTree parent) {
        this.parent = parent;
    }
}
