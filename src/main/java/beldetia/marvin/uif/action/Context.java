package beldetia.marvin.uif.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a popup menu is opened on: the objects under the pointer and the selection, looked up
 * by type.
 */
public class Context {

    private final List<Object> objects;

    public Context(Object... objects) {
        this.objects = new ArrayList<Object>(Arrays.asList(objects));
    }

    /** The first object of the type, or null. */
    public <T> T lookup(Class<T> type) {
        for (Object o : objects) {
            if (type.isInstance(o)) {
                return type.cast(o);
            }
        }
        return null;
    }
}
