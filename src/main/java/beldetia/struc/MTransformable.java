package beldetia.struc;

/**
 * An object whose coordinates can be transformed.
 */
public interface MTransformable {
    void transform(CTransform3D t);
}
