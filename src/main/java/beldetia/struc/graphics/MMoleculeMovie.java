package beldetia.struc.graphics;

import beldetia.struc.MObject;
import beldetia.struc.MoleculeGraph;

/**
 * A document object showing one molecule of a sequence (frames of an animation).
 */
public class MMoleculeMovie extends MObject {
    private static final long serialVersionUID = 1L;
    private final MoleculeGraph[] frames;
    private int current;

    public MMoleculeMovie(MoleculeGraph[] frames) {
        this.frames = frames;
    }

    public MoleculeGraph getCurrentMolecule() {
        return frames[current];
    }
}
