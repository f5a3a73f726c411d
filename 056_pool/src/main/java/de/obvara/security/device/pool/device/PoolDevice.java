/*
 * Presents a GenericPool of security applications as a device. It starts and stops the pool with
 * the device context, maps control commands onto pool state changes, and turns pool events into
 * management notifications. The pool and a pool listener are injected through setters; setPool
 * moves the event listener from the old pool to the new one, and the pool must be set before
 * initBasic hands it the listener. Principals are built from the leading certificate of each
 * pooled signer and cached on that certificate. Pool preferences live in a "pool" child node, and
 * listener preferences live in the device node itself.
 */
package de.obvara.security.device.pool.device;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.health.CommonDeviceHealth;
import de.obvara.security.device.pool.health.PoolDeviceHealth;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.IPoolListener;
import de.obvara.security.device.pool.impl.PoolEntry;
import de.obvara.security.device.pool.jmx.JmxPoolDevice;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.ResumedEvent;
import de.obvara.tools.event.StartedEvent;
import de.obvara.tools.event.StoppedEvent;
import de.obvara.tools.event.SuspendedEvent;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.notice.NoticeEvent;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.reporter.Reporter;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.management.NotificationBroadcasterSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@FactoredBy(factory = PoolDeviceProvider.class)
public class PoolDevice extends CommonDevice<PoolDeviceProvider> {

	/**
	 * The license product id.
	 */
	public static final String LIC_PRODUCT = "de.obvara.security.device.pool";

    private static final IMessageBundle Msg = PACKAGE.Messages;

    private static final Logger Log = LoggerFactory.getLogger(PoolDevice.class);

    /**
     * Replaced only through setPool, which keeps the notification listener registered on whichever
     * pool is current.
     */
    private GenericPool<ISecurityApplication> pool;

    private IPoolListener poolListener;

    /**
     * Key under which a created principal is stored on its certificate, so createPrincipal can
     * return the stored principal on later calls.
     */
    private final Attribute ATTR_PRINCIPAL = new Attribute("principal");

    /**
     * Turns the four pool lifecycle events into management notifications with types such as
     * "pool.started" and passes pool notices on unchanged; other event types are ignored.
     */
    private final INotificationListener poolNotificationListener = new INotificationListener() {
        public void handleEvent(Event event) {
            if (event.getEventType() == StartedEvent.ID) {
                mbeanSendNotification("pool.started", "Pool '" + getId()
                        + "' started", 10);
            } else if (event.getEventType() == StoppedEvent.ID) {
                mbeanSendNotification("pool.stopped", "Pool '" + getId()
                        + "' stopped", 10);
            } else if (event.getEventType() == ResumedEvent.ID) {
                mbeanSendNotification("pool.resumed", "Pool '" + getId()
                        + "' resumed", 10);
            } else if (event.getEventType() == SuspendedEvent.ID) {
                mbeanSendNotification("pool.suspended", "Pool '" + getId()
                        + "' suspended", 10);
            } else if (event.getEventType() == NoticeEvent.ID) {
                // forward pool notices
                sendNotification(((NoticeEvent) event).getNotice());
            }
        }
    };

    protected PoolDevice(PoolDeviceProvider deviceProvider, String name) {
        super(deviceProvider, name);
    }

    @Override
    protected void basicOnContextClosed() {
        super.basicOnContextClosed();
        try {
            // A stop failure on context close is reported through the Reporter with the device id
            // rather than thrown, so closing does not fail with it.
            getPool().stop();
        } catch (Exception e) {
            Reporter.get().reportError(
                    Msg.getString("PoolDevice.reporter.title"),
                    Msg.getString("PoolDevice.errorFailedStopping", getId()), e,
                    0);
        }
    }

    @Override
    protected void basicOnContextRefreshed() {
        super.basicOnContextRefreshed();
        // Only auto-start pools are started when the context is refreshed; a start failure is
        // recorded on the device through setException instead of propagating.
        if (getPool().isAutoStart()) {
            try {
                getPool().start();
            } catch (Exception e) {
                setException(e, "start failed");
            }
        }
    }

    @Override
    protected Object controlBasic(String command, IArgs args)
            throws ApplicationException {
        // Pool commands are handled here and return null, and any other command goes to the
        // superclass. For example, "toggleSuspend" resumes a suspended pool and otherwise suspends
        // it.
        switch (command) {
            case "start":
                controlStart();
                break;
            case "stop":
                controlStop();
                break;
            case "suspend":
                controlSuspend();
                break;
            case "resume":
                controlResume();
                break;
            case "toggleSuspend":
                if (getPool().isSuspended()) {
                    controlResume();
                } else {
                    controlSuspend();
                }
                break;
            default:
                return super.controlBasic(command, args);
        }
        return null;
    }

    protected void controlResume() {
        getPool().resume();
    }

    protected void controlStart() {
        getPool().start();
    }

    protected void controlStop() {
        getPool().stop();
    }

    protected void controlSuspend() {
        getPool().suspend();
    }

    /**
     * createHealthProperties casts the health object to PoolDeviceHealth, so this factory has to
     * return that type.
     */
    protected CommonDeviceHealth createHealth() {
        return new PoolDeviceHealth();
    }

    @Override
    protected void createHealthProperties(CommonDeviceHealth health) {
        // Copies the pool's entry counts, pending value and run state into the health object, each
        // read from the pool by a separate call.
        super.createHealthProperties(health);
        ((PoolDeviceHealth) health).setEntryCount(getPool().getEntryCount());
        ((PoolDeviceHealth) health).setMaxEntryCount(getPool().getMaxEntryCount());
        ((PoolDeviceHealth) health).setActiveEntryCount(getPool().getActiveEntryCount());
        ((PoolDeviceHealth) health).setMaxActiveEntryCount(getPool().getMaxActiveEntryCount());
        ((PoolDeviceHealth) health)
                .setLicensedActiveEntryCount(getPool().getLicensedActiveEntryCount());
        ((PoolDeviceHealth) health).setPending(getPool().getPending());
        ((PoolDeviceHealth) health).setRunState(getPool().getState());
    }

    /**
     * Get the principal representing the private key related to
     * <code>certificate.</code>
     *
     * @param certificate
     * @return The principal.
     * @see IX509Certificate
     * @see #createPrincipal(IX509Certificate, boolean)
     */
    public PoolPrincipal createPrincipal(IX509Certificate certificate) {
        // Public callers always ask for owner access.
        return createPrincipal(certificate, true);
    }

    /**
     * Get the principal representing the private key related to
     * <code>certificate.</code>
     *
     * @param certificate
     *            The certificate to use.
     * @param owner
     *            <code>true</code> if caller wants owner access
     * @return The principal.
     * @see IX509Certificate
     * @see #createPrincipal(IX509Certificate)
     */
    protected PoolPrincipal createPrincipal(IX509Certificate certificate, boolean owner) {
        // A principal already stored on the certificate is returned as it is, whatever owner flag
        // is passed now.
        PoolPrincipal principal = (PoolPrincipal) certificate.getAttribute(ATTR_PRINCIPAL);
        if (principal == null) {
            // Only public-key certificates yield a principal; for any other certificate the method
            // returns null.
            if (certificate instanceof IX509PublicKeyCertificate) {
                principal = new PoolPrincipal(this, (IX509PublicKeyCertificate) certificate);
                principal.setKeyOwner(owner);
            }
            certificate.setAttribute(ATTR_PRINCIPAL, principal);
        }
        return principal;
    }

    /**
     * Rebuilds the device's principal list from the current pool entries: every entry whose
     * application is a signer contributes the principal of its first path certificate, reused from
     * the certificate when one is stored there, and non-signers are skipped.
     */
    protected void ensurePrincipalsAvailable() {
        List<IPrincipal> list = new ArrayList<>();
        List<PoolEntry<ISecurityApplication>> entries = getPool().getEntries();
        for (PoolEntry<ISecurityApplication> entry : entries) {
            ISecurityApplication app = entry.getSecurityApplication();
            if (app instanceof ISigner) {
                // Expects a non-empty certificate path; element 0 serves as the signer's
                // certificate, as in PoolSigner.getPrincipal.
                IX509PublicKeyCertificate cert = ((ISigner) app).getCertificatePath()[0];
                IPrincipal principal = createPrincipal(cert, true);
                if (principal != null) {
                    list.add(principal);
                }
            }
        }
        setPrincipals(list);
    }

    public GenericPool<ISecurityApplication> getPool() {
        return pool;
    }

    public IPoolListener getPoolListener() {
        return poolListener;
    }

    @Override
    protected void initBasic() throws Exception {
        super.initBasic();
        getPool().setPoolListener(getPoolListener());
    }

    protected NotificationBroadcasterSupport mbeanCreate() {
        return new JmxPoolDevice(this);
    }

    /**
     * Restores in the same order preferencesStore writes: the pool first, then the listener.
     */
    public void preferencesRestore() {
        IPreferences prefDevice = getPreferences();
        IPreferences prefPool = prefDevice.node("pool");
        getPool().preferencesRestore(prefPool);
        getPoolListener().preferencesRestore(prefDevice);
    }

    public void preferencesStore() {
        IPreferences prefDevice = getPreferences();
        IPreferences prefPool = prefDevice.node("pool");
        getPool().preferencesStore(prefPool);
        getPoolListener().preferencesStore(prefDevice);
        // Only the device node is flushed explicitly, and a BackingStoreException is logged as a
        // warning rather than thrown.
        try {
            prefDevice.flush();
        } catch (BackingStoreException e) {
            Log.warn("{} failed to store preferences ", this, e);
        }
    }

    protected void setPool(GenericPool<ISecurityApplication> pool) {
        // The old pool is detached first, so its events stop producing notifications from this
        // device.
        if (this.pool != null) {
            this.pool.removeNotificationListener(EventType.ALWAYS, poolNotificationListener);
        }
        this.pool = pool;
        // A null pool is accepted and leaves no listener registered.
        if (this.pool != null) {
            pool.addNotificationListener(EventType.ALWAYS, poolNotificationListener);
        }
    }

    /**
     * The listener reaches the pool only when initBasic runs; setting it afterwards does not pass
     * it to the pool here.
     */
    public void setPoolListener(IPoolListener poolListener) {
        this.poolListener = poolListener;
    }
}
