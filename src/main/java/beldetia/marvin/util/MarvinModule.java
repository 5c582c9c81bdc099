package beldetia.marvin.util;

import java.awt.Component;

/**
 * A module loaded by name when it is first needed. Named calls reach it through modfunc.
 */
public abstract class MarvinModule {

    /** The count of modules being loaded now. */
    private static int loading = 0;

    /** The parent component of the module, as load was given it. */
    protected Component parent;

    /**
     * Performs the module's function.
     *
     * @param arg the arguments (usually an array whose first element names the call)
     * @return the answer, or null
     */
    public abstract Object modfunc(Object arg);

    /**
     * Loads a module by its name relative to the <code>beldetia.marvin</code> package (e.g.
     * "common.swing.MolSelectionSmi") and creates it with its no-argument constructor.
     *
     * @return the module, or null if it cannot be loaded
     */
    public static Object load(String name, Component parent) {
        return load(name, new Class<?>[0], new Object[0], parent);
    }

    /**
     * Loads a module by its name as {@link #load(String, Component)} does, creating it with the
     * constructor of the given parameter types.
     *
     * @return the module, or null if it cannot be loaded
     */
    public static Object load(String name, Class<?>[] types, Object[] args, Component parent) {
        synchronized (MarvinModule.class) {
            loading++;
        }
        try {
            Class<?> cl = Class.forName("beldetia.marvin." + name);
            Object o = cl.getDeclaredConstructor(types).newInstance(args);
            if (o instanceof MarvinModule) {
                ((MarvinModule) o).parent = parent;
            }
            return o;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            return null;
        } catch (LinkageError e) {
            return null;
        } finally {
            synchronized (MarvinModule.class) {
                loading--;
            }
        }
    }

    /** Whether a module is being loaded now (a caller waiting for a worker keeps waiting). */
    public static synchronized boolean isModuleLoadingInProgress() {
        return loading > 0;
    }
}
