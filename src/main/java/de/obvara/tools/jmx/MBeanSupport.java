package de.obvara.tools.jmx;

import java.lang.management.ManagementFactory;
import java.util.Hashtable;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * Publishes one MBean in the platform MBean server and sends notifications through it.
 * Subclasses create the MBean and name it by domain and key properties.
 */
public abstract class MBeanSupport {

	private NotificationBroadcasterSupport mbean;

	private ObjectName mbeanName;

	private long mbeanNotificationCounter = 0;

	protected MBeanSupport() {
		super();
	}

	/**
	 * Creates the MBean to publish.
	 */
	protected abstract NotificationBroadcasterSupport mbeanCreate();

	/**
	 * Adds the key properties of the MBean's object name.
	 */
	protected abstract void mbeanDeclareProperties(Hashtable<String, String> properties);

	/**
	 * The domain of the MBean's object name.
	 */
	protected abstract String mbeanGetDomain();

	/**
	 * Creates and registers the MBean; an MBean published before is unregistered first.
	 */
	public synchronized void mbeanPublish() throws JMException {
		mbeanUnpublish();
		Hashtable<String, String> properties = new Hashtable<>();
		mbeanDeclareProperties(properties);
		ObjectName name = new ObjectName(mbeanGetDomain(), properties);
		NotificationBroadcasterSupport bean = mbeanCreate();
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		server.registerMBean(bean, name);
		mbean = bean;
		mbeanName = name;
	}

	/**
	 * Sends a notification of type with message; nothing happens while not published.
	 */
	public synchronized void mbeanSendNotification(String type, String message) {
		if (mbean == null) {
			return;
		}
		Notification notification = new Notification(type, mbeanName,
				mbeanNotificationCounter++, System.currentTimeMillis(), message);
		mbean.sendNotification(notification);
	}

	/**
	 * Unregisters the MBean if published.
	 */
	public synchronized void mbeanUnpublish() throws JMException {
		if (mbeanName == null) {
			return;
		}
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		if (server.isRegistered(mbeanName)) {
			server.unregisterMBean(mbeanName);
		}
		mbean = null;
		mbeanName = null;
	}
}
