package beldetia.marvin.io.formats.skc.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record of an SKC (ISIS sketch) file in the tree that {@link SkcDump} reads: an object
 * (type = its object type) or a property (type = its tag), with its data as unsigned byte values.
 * An object holds its properties by tag, its first child and its next sibling.
 */
public class SkcObject {

    private int type;
    private int[] dump = new int[0];
    private final Map<Integer, SkcObject> props = new LinkedHashMap<Integer, SkcObject>();
    private SkcObject child;
    private SkcObject next;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int[] getDump() {
        return dump;
    }

    public void setDump(int[] dump) {
        this.dump = dump;
    }

    /** The property of the tag, or null; of repeated tags the last one read. */
    public SkcObject getProperty(int tag) {
        return props.get(tag);
    }

    /** The properties by tag, in the order read. */
    public Map<Integer, SkcObject> getProps() {
        return props;
    }

    public void addProperty(SkcObject prop) {
        props.put(prop.getType(), prop);
    }

    public SkcObject getChild() {
        return child;
    }

    void setChild(SkcObject child) {
        this.child = child;
    }

    public SkcObject getNext() {
        return next;
    }

    void setNext(SkcObject next) {
        this.next = next;
    }

    /** A length-prefixed string: data[0] characters follow, one value each. */
    public String intArrayToString(int[] data) {
        int size = Math.min(data[0], data.length - 1);
        char[] chars = new char[size];
        for (int i = 0; i < size; i++) {
            chars[i] = (char) data[i + 1];
        }
        return new String(chars);
    }
}
