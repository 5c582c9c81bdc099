package beldetia.marvin.sketch.hit;

/**
 * The object under the pointer, as the current generation's tools see it.
 */
public interface PointedObject {

    /** The document object or chemical object pointed at. */
    Object getContainedObject();
}
