package beldetia.hitdisplay.pipeline;

import beldetia.struc.Molecule;
import beldetia.util.HitColoringAndAlignmentOptions;

/**
 * A query and target pair that passes through the hit display pipeline, with its display
 * options and a copy of the target as it came in.
 */
public class HitFragment {

    private final Molecule query;
    private final Molecule target;
    private HitColoringAndAlignmentOptions displayOptions;
    private Molecule originalTarget;

    public HitFragment(Molecule query, Molecule target) {
        this.query = query;
        this.target = target;
    }

    public void setDisplayOptions(HitColoringAndAlignmentOptions options) {
        displayOptions = options;
    }

    /** Keeps a copy of the target as it is now. */
    public void setOriginalTarget() {
        originalTarget = target.cloneMoleculeWithDocument();
    }
}
