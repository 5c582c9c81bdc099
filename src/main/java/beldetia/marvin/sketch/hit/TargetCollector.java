package beldetia.marvin.sketch.hit;

/**
 * Collects the objects of a kind (atoms, bonds, S-groups, graphic objects, No-Structure
 * labels) that a tool can point at.
 */
public interface TargetCollector {
}
