/*
 * Holds a trust base type string. Its label is looked up under the key "TrustBase.Type_" plus the
 * type, and any type containing "accredited" counts as accredited.
 */
package de.obvara.security.certificate.common;

import de.obvara.security.certificate.ITrustBase;
import de.obvara.tools.message.MessageBundle;

public class TrustBase implements ITrustBase {

    private static final MessageBundle Msg = PACKAGE.Messages;

    private final String type;

    public TrustBase(String type) {
        super();
        this.type = type;
    }

    public String getLabel() {
        return Msg.getString("TrustBase.Type_" + type); //$NON-NLS-1$
    }

    public String getType() {
        return type;
    }

    public boolean isAccredited() {
        return type.contains("accredited"); //$NON-NLS-1$
    }

}
