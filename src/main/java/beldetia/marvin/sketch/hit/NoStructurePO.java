package beldetia.marvin.sketch.hit;

import beldetia.struc.NoStructure;

/**
 * A "No Structure" label under the pointer.
 */
public class NoStructurePO implements PointedObject {

    private final NoStructure noStructure;

    public NoStructurePO(NoStructure n) {
        noStructure = n;
    }

    public NoStructure getNoStructure() {
        return noStructure;
    }

    public NoStructure getContainedObject() {
        return noStructure;
    }
}
