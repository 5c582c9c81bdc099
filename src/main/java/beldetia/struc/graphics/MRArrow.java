package beldetia.struc.graphics;

import beldetia.struc.MPoint;

/**
 * A reaction arrow.
 */
public class MRArrow extends MPolyline {
    private static final long serialVersionUID = 1L;

    public MRArrow(MPoint tail, MPoint head) {
        super(true, tail, head);
    }
}
