package beldetia.agent;

/**
 * Measures the deep size of an object.
 */
public interface ObjectSizeInfo {

    long deepSizeOf(Object o);
}
