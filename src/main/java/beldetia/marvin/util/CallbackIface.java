package beldetia.marvin.util;

/**
 * A component that answers named calls from the modules and panes it hands itself to.
 */
public interface CallbackIface {

    /**
     * Performs the named call.
     *
     * @param method the name of the call
     * @param arg its argument (an array where it takes several)
     * @return the answer, or null
     */
    Object callback(String method, Object arg);
}
