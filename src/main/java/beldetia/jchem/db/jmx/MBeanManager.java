package beldetia.jchem.db.jmx;

import java.lang.management.ManagementFactory;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.ObjectName;

/**
 * Registers management beans (the in-memory stores) with the platform MBean server, each under
 * a name of its own, and unregisters them when their owner drops them.
 */
public final class MBeanManager {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private static final Map<Object, ObjectName> NAMES = Collections.synchronizedMap(
            new IdentityHashMap<Object, ObjectName>());

    private MBeanManager() {
    }

    /** Registers the bean; a failure only leaves it unregistered. */
    public static void register(Object bean) {
        try {
            ObjectName name = new ObjectName("beldetia.jchem:type=" + bean.getClass().getSimpleName()
                    + ",id=" + COUNT.incrementAndGet());
            ManagementFactory.getPlatformMBeanServer().registerMBean(bean, name);
            NAMES.put(bean, name);
        } catch (Exception e) {
            // not registered: the bean works the same
        }
    }

    /** Unregisters a bean that register registered, so that the server no longer holds it. */
    public static void unregister(Object bean) {
        ObjectName name = NAMES.remove(bean);
        try {
            if (name != null) {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
            }
        } catch (Exception e) {
            // no longer registered
        }
    }
}
