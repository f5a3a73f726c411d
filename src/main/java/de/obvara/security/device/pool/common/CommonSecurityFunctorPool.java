package de.obvara.security.device.pool.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.IReporterSupport;
import de.obvara.tools.reporter.ReplayReporter;

import java.lang.management.ManagementFactory;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A pool of security functors (logged-on keys). Functors are added as devices come in, handed
 * out by {@link #securityFunctorAcquire(long)} and given back by
 * {@link #securityFunctorRelease(CommonSecurityFunctor)}; worn-out ones are dropped by
 * {@link #housekeeping()}. A started pool shows itself as a JMX MBean and reports errors to its
 * reporters. Limits are -1 when unlimited.
 */
public abstract class CommonSecurityFunctorPool implements IElementConfigurable, IElementSerializable,
		IReporterSupport {

	private static final Logger Log = LoggerFactory.getLogger(CommonSecurityFunctorPool.class);

	/**
	 * All functors of the pool, in use or not.
	 */
	private final List<CommonSecurityFunctor> functors = new ArrayList<CommonSecurityFunctor>();

	/**
	 * The functors not in use, longest idle first.
	 */
	private final Deque<CommonSecurityFunctor> idle = new ArrayDeque<CommonSecurityFunctor>();

	private String id;

	private String label;

	private int maxActive = -1;

	private int maxPoolSize = -1;

	private long maxUptime = -1;

	private int maxUsageCount = -1;

	private NotificationBroadcasterSupport mbean;

	private ObjectName mbeanName;

	private final AtomicLong notificationSequence = new AtomicLong();

	private int notificationPercentage = -1;

	private IPasswordProvider passwordProvider;

	private int pending;

	private final ReplayReporter reporter = new ReplayReporter(this);

	private boolean started;

	private boolean suspended;

	protected CommonSecurityFunctorPool() {
		super();
	}

	public void addReporter(IReporter reporter) {
		this.reporter.addReporter(reporter);
	}

	/**
	 * Registers the MBean; subclasses check their limits first.
	 */
	protected void basicStart() {
		mbeanRegister();
	}

	/**
	 * Disposes all functors and unregisters the MBean.
	 */
	protected void basicStop() {
		List<CommonSecurityFunctor> old;
		synchronized (this) {
			old = new ArrayList<CommonSecurityFunctor>(functors);
			functors.clear();
			idle.clear();
			notifyAll();
		}
		for (CommonSecurityFunctor functor : old) {
			functor.dispose();
		}
		mbeanUnregister();
	}

	/**
	 * Checks the limit of active devices before a start; the base pool has none.
	 */
	public void checkLimitMaxActive() {
		// no limit here; licensed pools check theirs
	}

	public void configure(IElement element) throws ConfigurationException {
		setId(ElementTools.getString(element, "id", getId())); //$NON-NLS-1$
		setLabel(ElementTools.getString(element, "label", getLabel())); //$NON-NLS-1$
		setMaxPoolSize(ElementTools.getInt(element, "maxPoolSize", getMaxPoolSize())); //$NON-NLS-1$
		setMaxActive(ElementTools.getInt(element, "maxActive", getMaxActive())); //$NON-NLS-1$
		setMaxUptime(ElementTools.getLong(element, "maxUptime", getMaxUptime())); //$NON-NLS-1$
		setMaxUsageCount(ElementTools.getInt(element, "maxUsageCount", getMaxUsageCount())); //$NON-NLS-1$
		setNotificationPercentage(ElementTools.getInt(element, "notificationPercentage", //$NON-NLS-1$
				getNotificationPercentage()));
	}

	/**
	 * A functor for a newly opened card application.
	 * 
	 * @throws Exception
	 *             if the application does not fit this pool
	 */
	protected abstract CommonSecurityFunctor createSecurityFunctor(ICardApplication application) throws Exception;

	/**
	 * The object whose class loader loads configured filters.
	 */
	protected Object getContext() {
		return this;
	}

	public String getId() {
		return id;
	}

	/**
	 * The label, or the id if no label is set.
	 */
	public String getLabel() {
		return label == null ? id : label;
	}

	public int getMaxActive() {
		return maxActive;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	/**
	 * The time in ms a functor may serve.
	 */
	public long getMaxUptime() {
		return maxUptime;
	}

	public int getMaxUsageCount() {
		return maxUsageCount;
	}

	public int getNotificationPercentage() {
		return notificationPercentage;
	}

	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	/**
	 * The number of callers waiting for a functor.
	 */
	public synchronized int getPending() {
		return pending;
	}

	public synchronized int getPoolSize() {
		return functors.size();
	}

	protected String getTypeDescription() {
		return getClass().getSimpleName();
	}

	/**
	 * Disposes and drops the functors that are no longer valid and not in use.
	 */
	public void housekeeping() {
		List<CommonSecurityFunctor> invalid = new ArrayList<CommonSecurityFunctor>();
		synchronized (this) {
			for (Iterator<CommonSecurityFunctor> it = idle.iterator(); it.hasNext();) {
				CommonSecurityFunctor functor = it.next();
				if (!functor.isValid()) {
					it.remove();
					functors.remove(functor);
					invalid.add(functor);
				}
			}
		}
		for (CommonSecurityFunctor functor : invalid) {
			Log.info("{}: dropped {}", getLabel(), functor); //$NON-NLS-1$
			functor.dispose();
		}
	}

	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized boolean isSuspended() {
		return suspended;
	}

	protected abstract NotificationBroadcasterSupport mbeanCreate();

	protected String mbeanGetDomain() {
		return "de.obvara.security"; //$NON-NLS-1$
	}

	protected String mbeanGetType() {
		return "pool"; //$NON-NLS-1$
	}

	protected void mbeanRegister() {
		NotificationBroadcasterSupport bean = mbeanCreate();
		if (bean == null) {
			return;
		}
		try {
			ObjectName name = new ObjectName(mbeanGetDomain(), "type", mbeanGetType()); //$NON-NLS-1$
			name = new ObjectName(name.getCanonicalName() + ",id=" + ObjectName.quote(String.valueOf(getId()))); //$NON-NLS-1$
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			if (server.isRegistered(name)) {
				server.unregisterMBean(name);
			}
			server.registerMBean(bean, name);
			mbean = bean;
			mbeanName = name;
		} catch (Exception e) {
			Log.warn("{}: no MBean ({})", getLabel(), e.toString()); //$NON-NLS-1$
			mbean = bean;
		}
	}

	/**
	 * Sends a JMX notification of <code>type</code>; nothing without an MBean.
	 */
	public void mbeanSendNotification(String type, String message) {
		Log.info("{}: {}", getLabel(), message); //$NON-NLS-1$
		NotificationBroadcasterSupport bean = mbean;
		if (bean != null) {
			Object source = mbeanName == null ? bean : mbeanName;
			bean.sendNotification(new Notification(type, source, notificationSequence.incrementAndGet(),
					System.currentTimeMillis(), message));
		}
	}

	protected void mbeanUnregister() {
		try {
			if (mbeanName != null) {
				ManagementFactory.getPlatformMBeanServer().unregisterMBean(mbeanName);
			}
		} catch (Exception e) {
			Log.warn("{}: cannot unregister MBean ({})", getLabel(), e.toString()); //$NON-NLS-1$
		}
		mbean = null;
		mbeanName = null;
	}

	public void removeReporter(IReporter reporter) {
		this.reporter.removeReporter(reporter);
	}

	public void reportError(String title, String message, Throwable exception, int flags) {
		Log.error("{}: {}", title, message, exception); //$NON-NLS-1$
		reporter.reportError(title, message, exception, flags);
	}

	public void resume() {
		synchronized (this) {
			suspended = false;
			notifyAll();
		}
	}

	/**
	 * Waits up to <code>timeout</code> ms (0: no wait) for a valid functor of a started, not
	 * suspended pool and takes it out of use; null if none came. Invalid functors met on the way
	 * are dropped.
	 */
	public CommonSecurityFunctor securityFunctorAcquire(long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		List<CommonSecurityFunctor> invalid = new ArrayList<CommonSecurityFunctor>();
		try {
			synchronized (this) {
				pending++;
				try {
					while (true) {
						if (started && !suspended) {
							while (!idle.isEmpty()) {
								CommonSecurityFunctor functor = idle.pollFirst();
								if (functor.isValid()) {
									return functor;
								}
								functors.remove(functor);
								invalid.add(functor);
							}
						}
						long wait = end - System.currentTimeMillis();
						if (wait <= 0) {
							return null;
						}
						wait(wait);
					}
				} finally {
					pending--;
				}
			}
		} finally {
			for (CommonSecurityFunctor functor : invalid) {
				functor.dispose();
			}
		}
	}

	/**
	 * Adds a new functor for use.
	 */
	public synchronized void securityFunctorAdd(CommonSecurityFunctor functor) {
		functors.add(functor);
		idle.addLast(functor);
		notifyAll();
	}

	/**
	 * Gives a functor back after one use; a worn-out one is dropped.
	 */
	public void securityFunctorRelease(CommonSecurityFunctor functor) {
		functor.incrementUsageCount();
		synchronized (this) {
			if (functors.contains(functor) && functor.isValid()) {
				idle.addLast(functor);
				notifyAll();
				return;
			}
			functors.remove(functor);
		}
		functor.dispose();
	}

	public void serialize(IElement element) throws ElementSerializationException {
		if (getId() != null) {
			element.setAttributeValue("id", getId()); //$NON-NLS-1$
		}
		if (label != null) {
			element.setAttributeValue("label", label); //$NON-NLS-1$
		}
		element.setAttributeValue("maxPoolSize", String.valueOf(getMaxPoolSize())); //$NON-NLS-1$
		element.setAttributeValue("maxActive", String.valueOf(getMaxActive())); //$NON-NLS-1$
		element.setAttributeValue("maxUptime", String.valueOf(getMaxUptime())); //$NON-NLS-1$
		element.setAttributeValue("maxUsageCount", String.valueOf(getMaxUsageCount())); //$NON-NLS-1$
		element.setAttributeValue("notificationPercentage", String.valueOf(getNotificationPercentage())); //$NON-NLS-1$
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public void setMaxUptime(long maxUptime) {
		this.maxUptime = maxUptime;
	}

	public void setMaxUsageCount(int maxUsageCount) {
		this.maxUsageCount = maxUsageCount;
	}

	public void setNotificationPercentage(int notificationPercentage) {
		this.notificationPercentage = notificationPercentage;
	}

	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	/**
	 * Starts the pool; a failing start (e.g. a licence limit) leaves it stopped.
	 */
	public void start() {
		synchronized (this) {
			if (started) {
				return;
			}
		}
		try {
			basicStart();
		} catch (RuntimeException e) {
			mbeanUnregister();
			throw e;
		}
		synchronized (this) {
			started = true;
			notifyAll();
		}
	}

	public void stop() {
		synchronized (this) {
			if (!started) {
				return;
			}
			started = false;
		}
		basicStop();
	}

	public synchronized void suspend() {
		suspended = true;
	}

	@Override
	public String toString() {
		return getTypeDescription() + " '" + getLabel() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
