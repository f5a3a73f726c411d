/*
 * Base for extensions that store only the critical flag. The label comes from the handler that
 * X509ExtensionRegistry holds for getOid(), and the description and tip reuse that label.
 * Subclasses supply the OID and the value.
 */
package de.obvara.security.certificate.creation;

import de.obvara.security.extension.IX509Extension;
import de.obvara.security.extension.X509ExtensionRegistry;
import de.obvara.tools.presentation.IPresentationSupport;

public abstract class CommonX509Extension implements IX509Extension,
        IPresentationSupport {

    private boolean critical;

    protected CommonX509Extension() {
        super();
    }

    public String getDescription() {
        return getLabel();
    }

    public String getIconName() {
        return null;
    }

    public String getLabel() {
        // The lookup result is used directly, so an OID with no registered handler fails here.
        return X509ExtensionRegistry.get()
                .lookupExtensionHandler(getOid()).getLabel();
    }

    public String getTip() {
        return getDescription();
    }

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

}
