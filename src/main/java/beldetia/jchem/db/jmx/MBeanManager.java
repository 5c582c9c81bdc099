package beldetia.jchem.db.jmx;

import java.lang.management.ManagementFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.ObjectName;

/**
 * Registers management beans (the in-memory stores) with the platform MBean server, each under
 * a name of its own.
 */
public final class MBeanManager {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private MBeanManager() {
    }

    /** Registers the bean; a failure only leaves it unregistered. */
    public static void register(Object bean) {
        try {
            ObjectName name = new ObjectName("beldetia.jchem:type=" + bean.getClass().getSimpleName()
                    + ",id=" + COUNT.incrementAndGet());
            ManagementFactory.getPlatformMBeanServer().registerMBean(bean, name);
        } catch (Exception e) {
            // not registered: the bean works the same
        }
    }
}
