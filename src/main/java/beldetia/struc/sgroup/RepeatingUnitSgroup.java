package beldetia.struc.sgroup;

import beldetia.struc.Sgroup;

/**
 * A structural repeating unit (polymer) in brackets.
 */
public class RepeatingUnitSgroup extends Sgroup {
    private static final long serialVersionUID = 1L;

    /** Whether the unit is connected head-to-head; head-to-tail by default. */
    public boolean isFlipped() {
        return false;
    }
}
