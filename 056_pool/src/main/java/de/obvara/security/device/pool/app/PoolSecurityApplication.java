/*
 * Wraps a security application borrowed from a pool entry and forwards evaluation, license and
 * label queries to it, with fixed answers when the wrapped object lacks the matching interface.
 * Disposal resets the wrapped application and then releases the entry, while a reset only resets
 * it and keeps the entry. Disposal and validity combine this wrapper's own state with that of the
 * wrapped application or the entry.
 */
package de.obvara.security.device.pool.app;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.common.LocalSecurityApplication;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.ILicenseAccountSupport;
import de.obvara.tools.license.ILicenseStateSupport;

abstract public class PoolSecurityApplication<T extends ISecurityApplication>
        extends LocalSecurityApplication {

    /**
     * Holds the pooled application; getWrapped reads it from here on every call rather than
     * caching it.
     */
    private final PoolEntry<T> poolEntry;

    protected PoolSecurityApplication(CommonDevice device, PoolEntry<T> entry) {
        super(device);
        poolEntry = entry;
    }

    @Override
    protected void basicDispose() {
        super.basicDispose();
        // The pooled application is reset before the entry is released, so it goes back to the
        // pool without state left over from this use.
        getPoolEntry().getSecurityApplication().reset();
        getPoolEntry().release();
    }

    @Override
    protected void basicReset() {
        super.basicReset();
        getPoolEntry().getSecurityApplication().reset();
    }

    public Object evaluate(String expression, IArgs args) throws EvaluationException {
        if (getWrapped() instanceof IStringEvaluator) {
            return ((IStringEvaluator) getWrapped()).evaluate(expression, args);
        }
        throw new EvaluationException("can't evaluate '" + expression + "'");
    }

    public String getLabel() {
        if (basicIsDisposed()) {
            // Keeps the entry label readable after disposal; an entry labelled "A" then reads
            // "disposed A".
            return "disposed " + getPoolEntry().getLabel();
        }
        return getPoolEntry().getLabel();
    }

    public ILicenseAccount getLicenseAccount() {
        if (getWrapped() instanceof ILicenseAccountSupport) {
            return ((ILicenseAccountSupport) getWrapped()).getLicenseAccount();
        }
        return null;
    }

    public EnumLicenseState getLicenseState() {
        if (getWrapped() instanceof ILicenseStateSupport) {
            return ((ILicenseStateSupport) getWrapped()).getLicenseState();
        }
        // Without license state support the wrapped application counts as VALID, whereas
        // getLicenseAccount answers null in the same case.
        return EnumLicenseState.VALID;
    }

    protected PoolEntry<T> getPoolEntry() {
        return poolEntry;
    }

    public T getWrapped() {
        return getPoolEntry().getSecurityApplication();
    }

    @Override
    public boolean isDisposed() {
        // Reports disposed as soon as either this wrapper or the pooled application has been
        // disposed.
        return super.isDisposed() || getWrapped().isDisposed();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && getPoolEntry().isValid();
    }

}
