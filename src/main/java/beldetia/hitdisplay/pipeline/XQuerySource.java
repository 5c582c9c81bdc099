/*
 * Acts as a one-shot pipeline source: it builds a single HitFragment from the query, target and
 * options, and getNext returns it only on the first call.
 */
package beldetia.hitdisplay.pipeline;

import beldetia.struc.Molecule;
import beldetia.util.HitColoringAndAlignmentOptions;

public class XQuerySource extends IPipeLineElement {

    private boolean blocked = false;
    private HitFragment hitFragment;

    public XQuerySource(Molecule query, Molecule target, HitColoringAndAlignmentOptions hitOptions) {
        hitFragment = new HitFragment(query, target);
        hitFragment.setDisplayOptions(hitOptions);
        hitFragment.setOriginalTarget();
    }

    @Override
    public HitFragment getNext() {
        // Every later call returns null, and hasNext turns false.
        if (blocked) {
            return null;
        }
        blocked = true;
        return hitFragment;
    }

    @Override
    public boolean hasNext() {
        return !blocked;
    }
}
