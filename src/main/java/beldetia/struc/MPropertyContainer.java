package beldetia.struc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named property values of a molecule or document, kept in the order they were set.
 */
public class MPropertyContainer implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    /** Sets the value; null removes the key. */
    public void setObject(String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public Object getObject(String key) {
        Object o = map.get(key);
        return o instanceof MProp ? ((MProp) o).getPropValue() : o;
    }

    /** The value as an MProp, or null when it is unset or a plain object. */
    public MProp get(String key) {
        Object o = map.get(key);
        return o instanceof MProp ? (MProp) o : null;
    }

    public List<String> getKeys() {
        return new ArrayList<String>(map.keySet());
    }

    public int size() {
        return map.size();
    }

    /** Copies the entries of c into this container; MProp values are cloned. */
    public void putAll(MPropertyContainer c) {
        for (Map.Entry<String, Object> e : c.map.entrySet()) {
            Object v = e.getValue();
            map.put(e.getKey(), v instanceof MProp ? ((MProp) v).cloneProp() : v);
        }
    }
}
